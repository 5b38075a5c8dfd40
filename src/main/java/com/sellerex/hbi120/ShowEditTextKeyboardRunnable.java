package com.sellerex.hbi120;

import android.widget.EditText;

/**
 * Posted with a delay by LoginActivity to open the keyboard for the given field.
 */
class ShowEditTextKeyboardRunnable implements Runnable {

    final LoginActivity activity;
    final EditText editText;

    ShowEditTextKeyboardRunnable(LoginActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        activity.showKeyboard(editText);
    }
}
