/*
 * On a card click, opens the item whose id is at the holder's current adapter position, then
 * passes that position, the id and that position's image and suspicious counts to the host
 * activity.
 */
package com.sellerex.hbi120;

import android.view.View;

/**
 * Opens the item at the holder's position. The adapter's context must be a CardViewItemActivity.
 */
class CardItemClickListener implements View.OnClickListener {
    final ItemListAdapter adapter;
    final ItemViewHolder holder;

    CardItemClickListener(ItemListAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it follows changes to the list made since
        // binding.
        int position = holder.getAdapterPosition();
        long itemId = (long) adapter.itemIds.get(position);
        adapter.openItem(itemId);
        ((CardViewItemActivity) adapter.context).rememberState(position, itemId, (int) adapter.imageCounts.get(position), (int) adapter.suspiciousCounts.get(position));
    }
}
