/*
 * Handles the OK button on the username screen: a new name of at least four characters is checked
 * against the user table. A taken name brings a warning and a cleared, refocused field with the
 * keyboard shown again. A free name replaces the selected user's name, and an alert reports
 * whether the rename worked.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.utilslibrary.AlertUtils;

class EditUsernameOkListener implements View.OnClickListener {

	final EditUsernameFragment fragment;

	EditUsernameOkListener(EditUsernameFragment editusernamefragment) {
		super();
		fragment = editusernamefragment;
	}

	@Override
	public void onClick(View view) {
		String newName = this.fragment.newUsernameEditText.getText().toString();
		int length = newName.length();
		// Names shorter than four characters are ignored without a message.
		if (length >= 4) {
			UserManager userTable = this.fragment.databaseHelper.userTable;
			boolean exists = userTable.doesUserNameExist(newName);
			if (exists) {
				String label = this.fragment.getString(R.string.text_username);
				// The message has the form "<label> <name> <suffix>."; for newName "anna" it reads
				// the username label, then "anna", then the already-exists text and a period.
				String message = String.format("%s %s %s.", new Object[] {
						label, newName,
						this.fragment.getString(R.string.text_already_exists) });

				AlertUtils.show(this.fragment.getActivity(),
						this.fragment.getString(R.string.text_warning), message,
						this.fragment.getString(R.string.ok), false);

				this.fragment.newUsernameEditText.setText("");
				this.fragment.newUsernameEditText.requestFocus();
				EditUsernameFragment.showKeyboard(this.fragment, this.fragment.newUsernameEditText);
			} else {
				boolean renamed = this.fragment.databaseHelper.userTable
						.updateUserName(this.fragment.username,
								this.fragment.newUsernameEditText.getText()
										.toString());
				if (renamed) {
					String title = "";
					String message = this.fragment.getString(R.string.successfully_changed_username);
					String ok = this.fragment.getString(R.string.ok);
					AlertUtils.show(this.fragment.getActivity(), title, message, ok, true);
				} else {
					String title = "";

					String message = this.fragment.getString(R.string.failed_to_change_username);

					String ok = this.fragment.getString(R.string.ok);

					AlertUtils.show(this.fragment.getActivity(), title, message, ok, true);
				}
			}
		}
	}
}
