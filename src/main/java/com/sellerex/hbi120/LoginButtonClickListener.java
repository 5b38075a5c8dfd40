/*
 * Forwards a tap on the login button to the activity's attemptLogin and keeps no state of its own.
 */
package com.sellerex.hbi120;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginButtonClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
