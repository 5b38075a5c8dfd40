/*
 * Click listener that sets the laser controller's HV state to false and disables auto shutdown, as
 * the laser off listener also does.
 */
package com.sellerex.hbi120;

import android.view.View;

class LaserOnClickListener implements View.OnClickListener {
    final UserSettingsActivity activity;

    LaserOnClickListener(UserSettingsActivity mActivity) {
        activity = mActivity;
    }

    // turn off HV
    @Override
    public void onClick(View v) {
        activity.laserController.setHvState(false);
        activity.laserController.disableAutoShutdown();
    }
}
