/*
 * Aborts a running acquisition from a dialog button. It interrupts the activity's
 * acquisitionThread and clears it, waits briefly, then returns the progress bar to the default
 * value from the settings.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class AbortAcquisitionDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    AbortAcquisitionDialogListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.acquisitionThread != null) {
            activity.acquisitionThread.interrupt();
        }
        activity.acquisitionThread = null;
        try {
            // The 100 ms pause matches one sleep step of ProgressCountdownThread, which stops once
            // acquisitionThread is null, so the reset below comes after such a loop has stopped
            // writing progress.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        activity.progressBar.setProgress(activity.settings.getDefaultProgress());
    }
}
