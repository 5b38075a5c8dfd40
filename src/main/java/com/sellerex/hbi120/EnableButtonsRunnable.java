package com.sellerex.hbi120;

/**
 * Re-enables the record and save buttons, which ResetSessionRunnable disables after a new name is
 * entered.
 */
class EnableButtonsRunnable implements Runnable {
    final ScanActivity activity;

    EnableButtonsRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.recordButton.setEnabled(true);
        activity.saveButton.setEnabled(true);
    }
}
