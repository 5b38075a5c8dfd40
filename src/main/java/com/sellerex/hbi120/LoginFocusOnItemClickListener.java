package com.sellerex.hbi120;

import android.view.View;
import android.widget.AdapterView;

/**
 * After a username is picked from the suggestions, the password field takes the focus.
 */
class LoginFocusOnItemClickListener implements AdapterView.OnItemClickListener {

    final LoginActivity activity;

    LoginFocusOnItemClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.passwordField.requestFocus();
        activity.showKeyboard(activity.passwordField);
    }
}
