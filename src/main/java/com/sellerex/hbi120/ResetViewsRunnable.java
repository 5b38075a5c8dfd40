package com.sellerex.hbi120;

import android.view.View;

/**
 * Hides the progress bar and the static hint and overlay views, empties the image view and resets
 * the touch listener's controller. It touches views, so it must run on the UI thread.
 */
class ResetViewsRunnable implements Runnable {
    final ScanActivity activity;

    ResetViewsRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        ScanActivity.hintView.setVisibility(View.GONE);
        ScanActivity.overlayView.setVisibility(View.GONE);
        activity.imageView.setImageDrawable(null);
        activity.touchListener.controller.reset();
    }
}
