package com.sellerex.hbi120;

import android.view.View;

class LaserOnDuringScanClickListener implements View.OnClickListener {
    final UserSettingsActivity activity;

    LaserOnDuringScanClickListener(UserSettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        // Only re-enables auto shutdown, undoing the disable done by laser off and laser on.
        activity.laserController.enableAutoShutdown();
    }
}
