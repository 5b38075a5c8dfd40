/*
 * Returns the scan screen to a fresh state after a session or item is named. The labels show the
 * names with no image number. Record and save are disabled and start is enabled. Previews and
 * displayed images are cleared. The sequence restarts at 1, and the saving flag and row ids are
 * zeroed.
 */
package com.sellerex.hbi120;

import android.view.View;

class ResetSessionRunnable implements Runnable {
    final NameInputDialogListener listener;

    ResetSessionRunnable(NameInputDialogListener parent) {
        listener = parent;
    }

    @Override
    public void run() {
        listener.activity.statusText.setText(listener.activity.sessionName + "  -  " + listener.activity.itemName + "  [-]");
        listener.activity.itemNameText.setText(listener.activity.itemName);
        listener.activity.imageNameText.setText("");
        // Record and save stay disabled until EnableButtonsRunnable turns them back on.
        listener.activity.recordButton.setEnabled(false);
        listener.activity.recordButton.setSelected(false);
        listener.activity.saveButton.setEnabled(false);
        listener.activity.previewImage.setImageBitmap(null);
        listener.activity.previewImage.setVisibility(View.GONE);
        listener.activity.startButton.setEnabled(true);
        listener.activity.imageView.setImageBitmap(null);
        listener.activity.displayedImage = null;
        listener.activity.lastBitmap = null;
        listener.activity.sequence = 1L;
        // savingFlag is static, so clearing it affects every ScanActivity instance.
        ScanActivity.savingFlag = false;
        // Zeroed row ids mean later writes keyed by sessionRowId, itemRowId or imageRowId need
        // those ids set again first.
        listener.activity.sessionRowId = 0L;
        listener.activity.itemRowId = 0L;
        listener.activity.imageRowId = 0L;
    }
}
