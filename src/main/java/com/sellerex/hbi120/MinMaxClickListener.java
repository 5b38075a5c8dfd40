package com.sellerex.hbi120;

import android.view.View;

/**
 * Reads the minimum and maximum timing from the device when clicked.
 */
class MinMaxClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    MinMaxClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (activity.maxTime == 0) {
            activity.maxTime = -1;
        }
        activity.minTime = activity.device.getMinTime();
        activity.maxTime = activity.device.getMaxTime();
        // Values are divided by 1000 and labeled ms, so 1500 shows as 1.5ms.
        activity.timingText.setText("min " + activity.minTime / 1000.0f + "ms \nmax " + activity.maxTime / 1000.0f + "ms ");
    }

}
