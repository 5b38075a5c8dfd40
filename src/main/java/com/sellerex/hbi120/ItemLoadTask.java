/*
 * Loads the session's items into the activity's adapter on a background thread, then on the UI
 * thread attaches that adapter, refreshes the title and dismisses the progress dialog.
 */
package com.sellerex.hbi120;

import android.os.AsyncTask;

class ItemLoadTask extends AsyncTask<Void, Void, Void>
{
	final CardViewItemActivity activity;

	ItemLoadTask(CardViewItemActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... drawerItem)
	{
		activity.itemAdapter.load(activity.sessionId);
		return null;
	}

	@Override
	protected void onPostExecute(Void unused)
	{
		activity.recyclerView.setAdapter(activity.itemAdapter);
		activity.updateTitle();
		activity.progressDialog.dismiss();
	}
}
