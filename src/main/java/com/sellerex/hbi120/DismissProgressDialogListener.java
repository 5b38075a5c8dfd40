/*
 * Dialog button that clears the activity's progressDismissed flag and returns the progress bar to
 * the default value from the settings.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class DismissProgressDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    DismissProgressDialogListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.progressDismissed = false;
        activity.progressBar.setProgress(activity.settings.getDefaultProgress());
    }
}
