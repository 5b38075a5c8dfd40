/*
 * Deletes the sessions captured when the dialog was built, once the dialog button this listener is
 * attached to is pressed; which button it was is not checked.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

import java.util.ArrayList;

class SessionDeleteConfirmListener implements DialogInterface.OnClickListener
{
	final CardViewSessionActivity activity;
	final ArrayList sessions;

	SessionDeleteConfirmListener(CardViewSessionActivity activity, ArrayList sessions)
	{
		this.activity = activity;
		this.sessions = sessions;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.deleteSessions(sessions);
	}
}
