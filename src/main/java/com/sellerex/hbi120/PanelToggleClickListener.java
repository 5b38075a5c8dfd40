package com.sellerex.hbi120;

import android.view.View;

/**
 * Flips the panel toggle's selected state and shows or hides the activity's panel to match. After
 * each click, selection and panel visibility agree.
 */
class PanelToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;

    PanelToggleClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        if (activity.panelToggle.isSelected()) {
            activity.panelToggle.setSelected(false);
            activity.hidePanel();
        } else {
            activity.panelToggle.setSelected(true);
            activity.showPanel();
        }
    }
}
