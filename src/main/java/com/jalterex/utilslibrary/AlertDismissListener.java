/*
 * Handles the alert button press: with finishOnClick set, it finishes the stored context, which
 * must then be an Activity or the cast throws ClassCastException.
 */
package com.jalterex.utilslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

final class AlertDismissListener implements DialogInterface.OnClickListener
{
	final boolean finishOnClick;
	final Context context;
	
	AlertDismissListener(boolean finishOnClick, Context context)
	{
		this.finishOnClick = finishOnClick;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		if(finishOnClick)
		{
			((Activity)context).finish();
		}
	}
}
