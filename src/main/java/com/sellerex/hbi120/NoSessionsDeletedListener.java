/*
 * Shows a short toast saying no sessions were deleted when the dialog button it is attached to is
 * pressed; the dialog and the button index are not examined.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.Toast;

class NoSessionsDeletedListener implements DialogInterface.OnClickListener
{
	final CardViewSessionActivity activity;

	NoSessionsDeletedListener(CardViewSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Toast.makeText(activity.context, activity.getString(R.string.no_sessions_were_deleted), Toast.LENGTH_SHORT).show();
	}
}
