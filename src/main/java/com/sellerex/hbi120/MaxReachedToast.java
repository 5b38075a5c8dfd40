/*
 * Runnable posted by onLimitReached so its long toast is shown on the UI thread with the
 * collector's activity.
 */
package com.sellerex.hbi120;

import android.widget.Toast;

class MaxReachedToast implements Runnable {
    final ImageCollector owner;

    MaxReachedToast(ImageCollector owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(this.owner.activity, "Max Reached", Toast.LENGTH_LONG).show();
    }
}
