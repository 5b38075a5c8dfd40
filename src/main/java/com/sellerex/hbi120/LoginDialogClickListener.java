package com.sellerex.hbi120;

import android.content.DialogInterface;

/**
 * OK of the login error dialog. The dialog closes by itself, so nothing else is done.
 */
class LoginDialogClickListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    LoginDialogClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
