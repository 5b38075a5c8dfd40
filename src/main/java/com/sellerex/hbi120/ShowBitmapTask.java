/*
 * Runnable posted to the UI thread by onReceiveFinished to show the finished bitmap and fit it
 * through the touch listener's controller.
 */
package com.sellerex.hbi120;

import android.graphics.Bitmap;

class ShowBitmapTask implements Runnable {
    final ImageCollector owner;

    final Bitmap bitmap;


    ShowBitmapTask(ImageCollector owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.owner.imageView.setImageBitmap(this.bitmap);
        // Needs the touch listener given to setSource; a null one throws here, after the bitmap
        // has already been set.
        this.owner.touchListener.controller.fitBitmap( this.bitmap, this.owner.imageView );
        this.owner.touchListener.controller.applyTransform();
    }
}
