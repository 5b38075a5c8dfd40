package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.utilslibrary.AlertUtils;

/**
 * Renames the selected user if the new name is long enough and not already taken, then reports the
 * result in an alert.
 */
class EditUsernameOkListener implements View.OnClickListener {

	final EditUsernameFragment fragment;

	EditUsernameOkListener(EditUsernameFragment editusernamefragment) {
		super();
		fragment = editusernamefragment;
	}

	@Override
	public void onClick(View view) {
		Object obj = this.fragment.newUsernameEditText.getText().toString();
		int i = ((String) (obj)).length();
		// A name shorter than 4 characters is ignored without any alert.
		if (i >= 4) {
			Object obj1 = this.fragment.databaseHelper.userTable;
			boolean exists = ((UserManager) (obj1)).doesUserNameExist(((String) (obj)));
			if (exists) {
				obj1 = this.fragment.getString(R.string.text_username);
				// Builds text_username, the typed name and text_already_exists, joined by spaces
				// and ending with a period.
				String format = String.format("%s %s %s.", new Object[] {
						(String) (obj1), obj,
						this.fragment.getString(R.string.text_already_exists) });

				AlertUtils.show(this.fragment.getActivity(),
						this.fragment.getString(R.string.text_warning), format,
						this.fragment.getString(R.string.ok), false);

				// The field is cleared and refocused, and the keyboard is reopened, so the user
				// can try another name right away.
				this.fragment.newUsernameEditText.setText("");
				this.fragment.newUsernameEditText.requestFocus();
				EditUsernameFragment.showKeyboard(this.fragment, this.fragment.newUsernameEditText);
			} else {
				// Replaces the current name held in username with the text typed in the field.
				boolean flag = this.fragment.databaseHelper.userTable
						.updateUserName(this.fragment.username,
								this.fragment.newUsernameEditText.getText()
										.toString());
				if (flag) {
					String s1 = "";
					String s2 = this.fragment.getString(R.string.successfully_changed_username);
					String s3 = this.fragment.getString(R.string.ok);
					AlertUtils.show(this.fragment.getActivity(), s1, s2, s3, true);
				} else {
					String s1 = "";

					String s2 = this.fragment.getString(R.string.failed_to_change_username);

					String s3 = this.fragment.getString(R.string.ok);

					AlertUtils.show(this.fragment.getActivity(), s1, s2, s3, true);
				}
			}
		}
	}
}
