/*
 * Toggles the device's sync flag on each click, using isSyncFlag to choose between clear and set,
 * then has the settings screen refresh its switch labels.
 */
package com.sellerex.hbi120;

import android.view.View;

class SyncFlagToggleClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SyncFlagToggleClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.femDevice.isSyncFlag())
            activity.femDevice.clearSyncFlag();
        else
            activity.femDevice.setSyncFlag();
        activity.updateSwitchLabels();
    }
}
