package com.sellerex.hbi120;

import android.view.View;

/**
 * Shows the progress bar and then the activity's acquisition views; it touches views, so it must
 * run on the UI thread.
 */
class ShowProgressRunnable implements Runnable {
    final ScanActivity activity;

    ShowProgressRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.showAcquisitionUi();
    }
}
