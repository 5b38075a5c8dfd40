package com.sellerex.hbi120;

import android.content.DialogInterface;

/**
 * Dialog button handler with an empty click, so pressing the button has only the dialog's own
 * effect.
 */
class NoOpDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    NoOpDialogListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally blank
    }
}
