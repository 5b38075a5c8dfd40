/*
 * On click, clears the user settings screen's laser controller scan light bits and disables its
 * auto shutdown.
 */
package com.sellerex.hbi120;

import android.view.View;

class LaserOffClickListener implements View.OnClickListener {
    final UserSettingsActivity activity;

    LaserOffClickListener(UserSettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        activity.laserController.clearScanLightBits();
        activity.laserController.disableAutoShutdown();
    }
}
