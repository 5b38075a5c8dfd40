/*
 * Handles the delete confirmation: for a non-empty username it asks the user table to delete that
 * user and shows an alert reporting success or failure. An empty username makes the click do
 * nothing.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.utilslibrary.AlertUtils;

class DeleteUserOkListener implements View.OnClickListener {
	final DeleteUserFragment fragment;

	DeleteUserOkListener(DeleteUserFragment deleteuserfragment) {
		super();
		fragment = deleteuserfragment;
	}

	@Override
    public void onClick(View view)
    {
        if(this.fragment.username.length() > 0)
        {
            boolean deleted = this.fragment.databaseHelper.userTable.deleteUser(this.fragment.username);
            // deleteUser's boolean result selects which message string is shown.
            if(deleted)
            {
                // Only a successful deletion is written to the activity log, and it is logged
                // before the alert is shown.
                ActivityLogger logger = ActivityLogger.getInstance();
                String deletedUser = this.fragment.username;
                logger.logDeleteUser(deletedUser);
				String title = "";
                String message = this.fragment.getString(R.string.successfully_deleted_user);
                String ok = this.fragment.getString(R.string.ok);
                AlertUtils.show(this.fragment.getActivity(), title, message, ok, true);
            } else
            {
                String title = "";
                String message = this.fragment.getString(R.string.failed_to_delete_user);
                String ok = this.fragment.getString(R.string.ok);
                AlertUtils.show(this.fragment.getActivity(), title, message, ok, true);
            }
        }
    }
}
