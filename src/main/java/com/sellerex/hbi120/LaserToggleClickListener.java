package com.sellerex.hbi120;

import android.view.View;

class LaserToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;

    LaserToggleClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        // Selecting turns high voltage off, and deselecting clears the scan light bits. Unlike the
        // scan light toggle, no setting is saved.
        if (activity.laserToggle.isSelected()) {
            activity.laserToggle.setSelected(false);
            if (activity.femController != null) {
                activity.femController.clearScanLightBits();
            }
        } else {
            activity.laserToggle.setSelected(true);
            if (activity.femController != null) {
                activity.femController.setHvState(false);
            }
        }
    }
}
