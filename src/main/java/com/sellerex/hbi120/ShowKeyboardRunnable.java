/*
 * Deferred request to show the soft keyboard for one text field, made through the input method
 * service of the fragment's activity when run.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardRunnable implements Runnable {

    final CreateUserFragment fragment;
    final EditText textField;
    
    ShowKeyboardRunnable(CreateUserFragment fragment, EditText textField){
        this.fragment = fragment;
        this.textField = textField;
    }

    @Override
    public void run() {
        
        InputMethodManager imm = 
                (InputMethodManager)fragment.getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline it.
        imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
    }
}
