package com.sellerex.hbi120;

import android.content.DialogInterface;

/**
 * Exit button: it clears the finishing flag, then calls shutdown before finish, in the same order
 * as ExitConfirmDialogListener but without logging a logout.
 */
class ExitActivityDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    ExitActivityDialogListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishing = false;
        activity.shutdown();
        activity.finish();
    }
}
