package com.sellerex.hbi120;

import android.view.View;

/**
 * Toggles the scan light. The toggle's selected state flips. When a controller exists, the scan
 * light bit is set or cleared and the choice is saved as the flashlight setting, which
 * DeviceStateSyncRunnable applies on a later sync.
 */
class ScanLightToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;

    ScanLightToggleClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        if (activity.scanLightToggle.isSelected()) {
            activity.scanLightToggle.setSelected(false);
            // With no controller, only the toggle changes and the setting is not saved.
            if (activity.femController != null) {
                activity.femController.clearScanLightBit();
                activity.settings.setFlashlight(false);
            }
        } else {
            activity.scanLightToggle.setSelected(true);
            if (activity.femController != null) {
                activity.femController.setScanLightBit();
                activity.settings.setFlashlight(true);
            }
        }
    }
}
