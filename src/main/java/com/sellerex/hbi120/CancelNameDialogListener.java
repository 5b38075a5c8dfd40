package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Cancel button of the name dialog: it passes the text field to the activity's clearInput, then
 * cancels the dialog without changing any session or item.
 */
class CancelNameDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;
    final EditText input;

    CancelNameDialogListener(ScanActivity parent, EditText input) {
        activity = parent;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearInput(input);
        dialog.cancel();
    }
}
