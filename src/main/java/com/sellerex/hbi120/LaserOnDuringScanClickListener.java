package com.sellerex.hbi120;

import android.view.View;

class UserSettingsResetListener implements View.OnClickListener {
    final UserSettingsActivity activity;

    UserSettingsResetListener(UserSettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View mainMenuView) {
        // Only re-enables auto shutdown, undoing the disable done by save and cancel.
        activity.laserController.enableAutoShutdown();
    }
}
