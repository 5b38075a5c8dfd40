/*
 * Click handler on an image card's suspicious box that copies its state into the adapter's
 * in-memory map, so rebinding the card shows the current state; the database write is done by
 * SuspiciousChangeListener.
 */
package com.sellerex.hbi120;

import android.view.View;

class SuspiciousCheckListener implements View.OnClickListener {
    final ImageViewHolder holder;
    final ImageListAdapter adapter;

    SuspiciousCheckListener( ImageListAdapter adapter, ImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Position is resolved at click time; the map is keyed by the image id at that position in
        // imageIds.
        int position = holder.getAdapterPosition();
        boolean checked = holder.suspiciousBox.isChecked();
        adapter.suspiciousFlags.put(adapter.imageIds.get(position), checked);
    }
}
