/*
 * Handles the cancel button on the username screen by sending two empty strings to the host
 * through notifyAction.
 */
package com.sellerex.hbi120;

import android.view.View;

class EditUsernameCancelListener implements View.OnClickListener {
	final EditUsernameFragment fragment;

	EditUsernameCancelListener(EditUsernameFragment editusernamefragment) {
		super();

		fragment = editusernamefragment;
	}

	@Override
	public void onClick(View view) {
		fragment.notifyAction("", "");
	}
}
