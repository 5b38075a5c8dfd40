package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveNameDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;
    final EditText input;

    SaveNameDialogListener(ScanActivity parent, EditText text) {
        activity = parent;
        input = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Discards the typed text and closes the dialog; nothing is saved here.
        activity.clearInput(input);
        dialog.cancel();
    }
}
