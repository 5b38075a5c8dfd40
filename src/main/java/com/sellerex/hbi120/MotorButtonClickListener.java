/*
 * Click listener for the settings screen's motor button. It starts or stops the device's chopper
 * by its running state, then recolors the button.
 */
package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;

class MotorButtonClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    MotorButtonClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        // Toggles the chopper. Starting first sends chopperRpm through setHvCurrent, and stopping
        // does not change it.
        if (activity.femDevice.isChopperRunning()) {
            activity.femDevice.stopChopper();
        } else {
            // The cast to int affects only this log message. setHvCurrent below receives
            // chopperRpm as is.
            Log.d("motorButton.setOnClickL", "getChopperSetRate " + activity.femDevice.getChopperSetRpm() + " set value " + (int) activity.chopperRpm);
            activity.femDevice.setHvCurrent(activity.chopperRpm);
            activity.femDevice.startChopper();
        }
        activity.updateMotorButtonColor();
    }
}
