/*
 * Click handler bound to an image card's thumbnail; it opens the image whose id the holder carries
 * when the click happens, so a recycled card opens its current image.
 */
package com.sellerex.hbi120;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final ImageListAdapter adapter;
    final ImageViewHolder holder;

    ImageClickListener( ImageListAdapter adapter, ImageViewHolder holder ) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.openImage( holder.imageId );
    }
}
