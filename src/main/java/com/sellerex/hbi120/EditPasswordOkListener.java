/*
 * Handles the OK button on the password screen: a new password of at least four characters is
 * saved for the fragment's user through the user table, and an alert reports whether the update
 * succeeded.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.utilslibrary.AlertUtils;

class EditPasswordOkListener implements View.OnClickListener {

	final EditPasswordFragment fragment;

	EditPasswordOkListener(EditPasswordFragment editpasswordfragment) {
		super();
		fragment = editpasswordfragment;
	}

	@Override
	public void onClick(View view) {
		int length = this.fragment.passwordEditText.getText().toString().length();
		// Shorter input is ignored with no message: "abc" does nothing, while "abcd" is saved.
		if (length >= 4) {
			UserManager userTable = this.fragment.databaseHelper.userTable;
			String username = this.fragment.username;
			String password = this.fragment.passwordEditText.getText().toString();
			// updateUserPassword's boolean picks the message.
			if (userTable.updateUserPassword(username, password)) {
				String title = "";
				String message = this.fragment.getString(R.string.successfully_changed_password);
				String ok = this.fragment.getString(R.string.ok);
				AlertUtils.show(this.fragment.getActivity(), title, message, ok, true);
			} else {
				String title = "";
				String message = this.fragment.getString(R.string.failed_to_change_password);
				String ok = this.fragment.getString(R.string.ok);
				AlertUtils.show(this.fragment.getActivity(), title, message, ok, true);
			}
		}
	}
}
