package com.sellerex.hbi120;

import android.content.DialogInterface;

/**
 * Confirmed exit: it records a logout through ActivityLogger, then shuts the activity down and
 * finishes it, leaving the finishing flag unchanged.
 */
class ExitConfirmDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ExitConfirmDialogListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        /** Log user logout */
        ActivityLogger.getInstance().logLogout();
        activity.shutdown();
        activity.finish();
        return;
    }
}
