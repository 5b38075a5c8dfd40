/*
 * Asks the input method service to show the soft keyboard for the activity's username field;
 * SHOW_IMPLICIT marks the request as not made directly by the user.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class CreateUserShowKeyboardRunnable implements Runnable
{
	final CreateUserActivity activity;

	CreateUserShowKeyboardRunnable(CreateUserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		InputMethodManager imgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imgr.showSoftInput(activity.usernameEdit, InputMethodManager.SHOW_IMPLICIT);
	}
}
