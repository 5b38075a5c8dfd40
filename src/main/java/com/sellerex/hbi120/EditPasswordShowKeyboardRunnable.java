/*
 * Deferred task that asks the input method manager of the fragment's activity to show the soft
 * keyboard for the given field.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class EditPasswordShowKeyboardRunnable implements Runnable {
	final EditText editText;
	final EditPasswordFragment fragment;

	EditPasswordShowKeyboardRunnable(EditPasswordFragment editpasswordfragment,
			EditText edittext) {
		super();
		fragment = editpasswordfragment;
		editText = edittext;
	}

	@Override
	public void run() {
		InputMethodManager inputMethodManager = (InputMethodManager) fragment
				.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not made explicitly by the user.
		inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
