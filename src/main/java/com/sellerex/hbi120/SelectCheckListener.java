/*
 * Click handler on an image card's select box that stores the box's new checked state in the
 * adapter's selection map under the card's image.
 */
package com.sellerex.hbi120;

import android.view.View;

class SelectCheckListener implements View.OnClickListener {
    final ImageViewHolder holder;
    final ImageListAdapter adapter;

    SelectCheckListener( ImageListAdapter adapter, ImageViewHolder holder ) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is looked up at click time, so it follows the card after reordering;
        // RecyclerView gives -1 (NO_POSITION) while the holder has no current position.
        int position = holder.getAdapterPosition();
        boolean checked = holder.selectBox.isChecked();
        // The image id comes from imageIds at that position, not from holder.imageId.
        adapter.selectedFlags.put(adapter.imageIds.get(position), checked);
    }
}
