package com.sellerex.hbi120;

import android.widget.AutoCompleteTextView;

/**
 * Posted with a delay by LoginActivity: opens the keyboard for the username field and shows the
 * known usernames, if there are any.
 */
class ShowAutoCompleteKeyboardRunnable implements Runnable {

    final LoginActivity activity;
    final AutoCompleteTextView textView;

    ShowAutoCompleteKeyboardRunnable(LoginActivity activity, AutoCompleteTextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void run() {
        activity.showKeyboard(textView);
        if (textView.getAdapter() != null) {
            textView.showDropDown();
        }
    }
}
