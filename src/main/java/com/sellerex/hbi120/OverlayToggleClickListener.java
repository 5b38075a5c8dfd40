/*
 * Toggles the scan screen's top and bottom overlays. The toggle view's selected state is the only
 * record of whether they are shown.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.utilslibrary.AlertUtils;

class OverlayToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;
    OverlayToggleClickListener(ScanActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Hiding is always allowed, even when no image is displayed.
        if (activity.overlayToggle.isSelected()) {
            activity.overlayToggle.setSelected(false);
            activity.overlayTop.setVisibility(View.GONE);
            activity.overlayBottom.setVisibility(View.GONE);
        } else {
            // Overlays are shown only while an image is displayed. Otherwise a warning dialog
            // appears and the toggle stays unselected.
            if (activity.displayedImage != null) {
                activity.overlayToggle.setSelected(true);
                activity.overlayTop.setVisibility(View.VISIBLE);
                activity.overlayBottom.setVisibility(View.VISIBLE);
            } else {
                AlertUtils.show(activity.activityContext, activity.getString(R.string.text_warning),
                        activity.getString(R.string.no_image_displayed), activity.getString(R.string.ok), false);
            }
        }
    }
}
