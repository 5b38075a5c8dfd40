package com.sellerex.hbi120;

import android.view.View;

class ShutdownToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;

    ShutdownToggleClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        // Selecting turns high voltage off, and deselecting clears the scan light bits. Unlike the
        // motor toggle, no setting is saved.
        if (activity.shutdownToggle.isSelected()) {
            activity.shutdownToggle.setSelected(false);
            if (activity.femController != null) {
                activity.femController.clearScanLightBits();
            }
        } else {
            activity.shutdownToggle.setSelected(true);
            if (activity.femController != null) {
                activity.femController.setHvState(false);
            }
        }
    }
}
