/*
 * Confirm button of the description dialog. A non-empty entry is stored as the description of the
 * item identified by sessionRowId and itemRowId. An empty entry leaves both the field and the
 * database untouched.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmSaveDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;
    final EditText input;

    ConfirmSaveDialogListener(ScanActivity parent, EditText text) {
        activity = parent;
        input = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!input.getText().toString().isEmpty()) {
            // The text is read before clearInput is given the same field.
            String name = input.getText().toString();
            activity.clearInput(input);

            if (activity.database.imageTable.updateItemDescription(activity.sessionRowId, activity.itemRowId, name)) {
            }
        }
    }
}
