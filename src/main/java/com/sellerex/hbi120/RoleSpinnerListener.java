/*
 * Copies the role spinner's selected position into the activity's selectedUserType.
 */
package com.sellerex.hbi120;

import android.view.View;
import android.widget.AdapterView;

class RoleSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final CreateUserActivity activity;

	RoleSpinnerListener(CreateUserActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// Positions 1 and 2 are stored as they are, and position 0 or any other position stores 0.
		// When nothing is selected, the previous value stays.
		switch (pos)
		{
			default:
				activity.selectedUserType = 0;
				break;
			case 1:
				activity.selectedUserType = 1;
				break;
			case 2:
				activity.selectedUserType = 2;
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
