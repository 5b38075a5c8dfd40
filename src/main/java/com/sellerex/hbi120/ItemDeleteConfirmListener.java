/*
 * Deletes the items captured when the dialog was built, once the dialog button this listener is
 * attached to is pressed; which button it was is not checked.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

import java.util.ArrayList;

class ItemDeleteConfirmListener implements DialogInterface.OnClickListener
{
	final CardViewItemActivity activity;
	final ArrayList items;

	ItemDeleteConfirmListener(CardViewItemActivity activity, ArrayList items)
	{
		this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.deleteItems(items);
	}
}
