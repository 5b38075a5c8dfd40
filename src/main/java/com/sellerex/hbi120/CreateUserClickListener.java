/*
 * Forwards a click on the view it is attached to into the activity's createUser.
 */
package com.sellerex.hbi120;

import android.view.View;

class CreateUserClickListener implements View.OnClickListener
{
	final CreateUserActivity activity;

	CreateUserClickListener(CreateUserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.createUser();
	}
}
