/*
 * Loads all sessions into the activity's adapter on a background thread. Then, on the UI thread,
 * it attaches the adapter, refreshes the title, dismisses the progress dialog and restores the
 * cached scroll position.
 */
package com.sellerex.hbi120;

import android.os.AsyncTask;

class SessionLoadTask extends AsyncTask<Void, Void, Void>
{
	final CardViewSessionActivity activity;

	SessionLoadTask(CardViewSessionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... drawerItem)
	{
		activity.sessionAdapter.loadSessions();
		return null;
	}

	@Override
	protected void onPostExecute(Void unused)
	{
		activity.recyclerView.setAdapter(activity.sessionAdapter);
		activity.updateTitle();
		activity.progressDialog.dismiss();
		// The scroll comes after setAdapter, so the list already has its loaded rows to scroll to.
		activity.recyclerView.scrollToPosition(activity.cachedPosition);
	}
}
