/*
 * Runnable posted to the UI thread by updateImage to put a progress bitmap into the collector's
 * view.
 */
package com.sellerex.hbi120;

import android.graphics.Bitmap;

class ImageViewUpdater implements Runnable {
    final ImageCollector owner;
    final Bitmap bitmap;

    ImageViewUpdater(ImageCollector owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Uses the collector's view as it is when the task runs, not when it was posted.
        this.owner.imageView.setImageBitmap(bitmap);
    }
}
