/*
 * Handles the cancel button by passing two empty strings to the fragment's host through
 * notifyUserAction.
 */
package com.sellerex.hbi120;

import android.view.View;

class DeleteUserCancelListener implements View.OnClickListener {
	final DeleteUserFragment fragment;

	DeleteUserCancelListener(DeleteUserFragment deleteuserfragment) {
		super();
		fragment = deleteuserfragment;
	}

	@Override
	public void onClick(View view) {
		fragment.notifyUserAction("", "");
		
	}
}
