package com.sellerex.hbi120;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter in the password field attempts the login. Only the key-down is acted on.
 */
class LoginKeyListener implements View.OnKeyListener {

    final LoginActivity activity;

    LoginKeyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
