/*
 * Handles the cancel button on the password screen by sending two empty strings to the host
 * through notifyAction.
 */
package com.sellerex.hbi120;

import android.view.View;

class EditPasswordCancelListener implements View.OnClickListener {

	final EditPasswordFragment fragment;

	EditPasswordCancelListener(EditPasswordFragment editpasswordfragment) {
		super();
		fragment = editpasswordfragment;
	}

	@Override
	public void onClick(View view) {
		fragment.notifyAction("", "");
	}
}
