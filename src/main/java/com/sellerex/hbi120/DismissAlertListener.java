/*
 * Dialog button handler that dismisses the alert built directly by ImageCollector.showErrorDialog
 * on the main thread.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    final ImageCollector owner;


    DismissAlertListener(ImageCollector owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
