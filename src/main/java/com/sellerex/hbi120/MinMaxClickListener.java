/*
 * On click, reads two device counters into the activity's minCounter and maxCounter and shows both
 * as milliseconds.
 */
package com.sellerex.hbi120;

import android.view.View;

class MinMaxClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    MinMaxClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (activity.maxCounter == 0) {
            activity.maxCounter = -1;
        }
        activity.minCounter = activity.femDevice.getCounter58();
        activity.maxCounter = activity.femDevice.getCounter60();
        // Each counter is divided by 1000.0f, so a raw 2500 prints as 2.5ms.
        activity.chprStatText.setText("min " + activity.minCounter / 1000.0f + "ms \nmax " + activity.maxCounter / 1000.0f + "ms ");
    }

}
