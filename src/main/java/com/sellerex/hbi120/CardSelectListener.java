package com.sellerex.hbi120;

import android.view.View;

/**
 * Stores the select box state under the item id at the holder's position.
 */
class CardSelectListener implements View.OnClickListener {
    final ItemListAdapter adapter;
    final ItemViewHolder holder;

    CardSelectListener(ItemListAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        adapter.selectedFlags.put(adapter.itemIds.get(position), holder.selectBox.isChecked());
    }
}
