package com.sellerex.hbi120;

import android.view.View;

class MotorToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;

    MotorToggleClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        // The toggle flips even with no controller, but the saved setting changes only when the
        // hardware bit is written too.
        if (activity.motorToggle.isSelected()) {
            activity.motorToggle.setSelected(false);
            if (activity.femController != null) {
                activity.femController.clearScanLightBit();
                activity.settings.setFlashlight(false);
            }
        } else {
            activity.motorToggle.setSelected(true);
            if (activity.femController != null) {
                activity.femController.setScanLightBit();
                activity.settings.setFlashlight(true);
            }
        }
    }
}
