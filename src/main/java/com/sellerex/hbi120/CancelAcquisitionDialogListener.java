/*
 * Cancels an acquisition from a dialog button. It interrupts and clears the activity's
 * acquisitionThread, pauses for 100 ms, then sets the progress bar back to the settings' default.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class CancelAcquisitionDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    CancelAcquisitionDialogListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.acquisitionThread != null) {
            activity.acquisitionThread.interrupt();
        }

        activity.acquisitionThread = null;
        try {
            // The wait spans one 100 ms polling step of ProgressCountdownThread, so a loop that
            // sees acquisitionThread as null has stopped before the bar is reset.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        activity.progressBar.setProgress(activity.settings.getDefaultProgress());
    }
}
