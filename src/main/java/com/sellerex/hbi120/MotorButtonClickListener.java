package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;

class MotorButtonClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    MotorButtonClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View mainMenuView) {
        // Toggles the chopper. Starting first sends channelCode through setHvCurrent, and stopping
        // does not change it.
        if (activity.femDevice.isChopperRunning()) {
            activity.femDevice.stopChopper();
        } else {
            Log.d("motorButton.setOnClickL", "getChopperSetRate " + activity.femDevice.getChopperSetRpm() + " set value " + (int) activity.channelCode);
            activity.femDevice.setHvCurrent(activity.channelCode);
            activity.femDevice.startChopper();
        }
        // Runs after either branch, so the button colour follows the new state.
        activity.updateMotorButtonColor();
    }
}
