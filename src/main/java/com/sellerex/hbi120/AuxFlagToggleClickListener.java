/*
 * Toggles the device's aux flag on each click, using isAuxFlag to choose between clear and set,
 * then has the settings screen refresh its switch labels.
 */
package com.sellerex.hbi120;

import android.view.View;

class AuxFlagToggleClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    AuxFlagToggleClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.femDevice.isAuxFlag())
            activity.femDevice.clearAuxFlag();
        else
            activity.femDevice.setAuxFlag();
        activity.updateSwitchLabels();
    }
}
