/*
 * Cancel button of the description dialog: it hands the text field to the activity's clearInput,
 * then cancels the dialog, so nothing is written to the database.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.EditText;

class CancelDescriptionDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;
    final EditText input;

    CancelDescriptionDialogListener(ScanActivity parent, EditText text) {
        activity = parent;
        input = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearInput(input);
        dialog.cancel();
    }
}
