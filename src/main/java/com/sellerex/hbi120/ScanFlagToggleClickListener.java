/*
 * Toggles the device's scan flag on each click, using isScanFlag to choose between clear and set,
 * then has the settings screen refresh its switch labels.
 */
package com.sellerex.hbi120;

import android.view.View;

class ScanFlagToggleClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    ScanFlagToggleClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.femDevice.isScanFlag())
            activity.femDevice.clearScanFlag();
        else
            activity.femDevice.setScanFlag();
        activity.updateSwitchLabels();
    }
}
