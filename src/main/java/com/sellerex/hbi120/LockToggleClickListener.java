/*
 * Toggles the device's high voltage on each click. It enables HV when isHvOn reports off and
 * disables it otherwise, and refreshes no label.
 */
package com.sellerex.hbi120;

import android.view.View;

class LockToggleClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    LockToggleClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.femDevice.isHvOn()) {
            activity.femDevice.enableHv();
        } else {
            activity.femDevice.disableHv();
        }
    }
}
