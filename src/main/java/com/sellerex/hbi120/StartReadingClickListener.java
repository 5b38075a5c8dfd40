package com.sellerex.hbi120;

import android.view.View;

/**
 * Button handler that forwards each click to the activity's startReading, without looking at the
 * clicked view.
 */
class StartReadingClickListener implements View.OnClickListener {
    final ScanActivity activity;

    StartReadingClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.startReading();
    }
}
