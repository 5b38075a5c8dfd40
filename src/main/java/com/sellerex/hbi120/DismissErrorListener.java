/*
 * Dialog button handler that dismisses the alert ShowErrorDialogTask builds when an error is
 * reported from a background thread.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class DismissErrorListener implements DialogInterface.OnClickListener {
    final ShowErrorDialogTask owner;

    DismissErrorListener(ShowErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
