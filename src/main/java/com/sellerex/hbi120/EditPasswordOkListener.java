package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.utilslibrary.AlertUtils;

/**
 * Saves the new password and shows an alert with the result. The host listener is not notified.
 */
class EditPasswordOkListener implements View.OnClickListener {

	final EditPasswordFragment fragment;

	EditPasswordOkListener(EditPasswordFragment editpasswordfragment) {
		super();
		fragment = editpasswordfragment;
	}

	@Override
	public void onClick(View view) {
		int i = this.fragment.passwordEditText.getText().toString().length();
		// A password shorter than 4 characters is ignored without any alert.
		if (i >= 4) {
			// userTable is static and is reached here through the fragment's helper reference.
			Object obj = this.fragment.databaseHelper.userTable;
			String s = this.fragment.username;
			String s1 = this.fragment.passwordEditText.getText().toString();
			if (((UserManager) (obj)).updateUserPassword(s, s1)) {
				obj = "";
				s1 = this.fragment.getString(R.string.successfully_changed_password);
				s = this.fragment.getString(R.string.ok);
				AlertUtils.show(this.fragment.getActivity(), ((String) (obj)), s1, s, true);
			} else {
				obj = "";
				s1 = this.fragment.getString(R.string.failed_to_change_password);
				s = this.fragment.getString(R.string.ok);
				AlertUtils.show(this.fragment.getActivity(), ((String) (obj)), s1, s, true);
			}
		}
	}
}
