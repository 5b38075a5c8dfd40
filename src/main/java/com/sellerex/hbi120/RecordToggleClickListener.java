/*
 * Toggles the suspicious mark on the current image. The record button's selected state flips,
 * suspicious is written as 1 or 0 on the image row keyed by the session, item and image row keys,
 * and the change is logged under the image's name.
 */
package com.sellerex.hbi120;

import android.view.View;

class RecordToggleClickListener implements View.OnClickListener {
    final ScanActivity activity;

    RecordToggleClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        // The name is built the same way as the image label in ImageLabelUpdateRunnable, so the
        // log matches the name on screen.
        String imageName = "image" + activity.imageIndex;

        if (activity.recordButton.isSelected()) {
            activity.recordButton.setSelected(false);
            // Deselecting writes 0 and logs a removal, and selecting writes 1. The button state
            // and the database value always flip together.
            activity.database.imageTable.updateImageSuspicious(activity.sessionRowKey, activity.itemRowKey, activity.imageRowKey, 0);
            ActivityLogger.getInstance().logRemoveSuspicious(activity.sessionName, activity.itemName, imageName);
        } else {
            activity.recordButton.setSelected(true);
            activity.database.imageTable.updateImageSuspicious(activity.sessionRowKey, activity.itemRowKey, activity.imageRowKey, 1);
            ActivityLogger.getInstance().logSuspicious(activity.sessionName, activity.itemName, imageName);
        }
    }
}
