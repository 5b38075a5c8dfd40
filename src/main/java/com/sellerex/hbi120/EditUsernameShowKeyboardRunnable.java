/*
 * Deferred task that asks the input method manager of the fragment's activity to show the soft
 * keyboard for the given username field.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class EditUsernameShowKeyboardRunnable implements Runnable {
	final EditText editText;

	final EditUsernameFragment fragment;

	EditUsernameShowKeyboardRunnable(
			EditUsernameFragment editusernamefragment, EditText edittext) {
		super();

		fragment = editusernamefragment;

		editText = edittext;
	}

	@Override
	public void run() {
		// The service is looked up when the task runs, not when it is posted.
		InputMethodManager inputManager = (InputMethodManager) fragment.getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
