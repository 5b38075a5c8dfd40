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
		activity.selectionModel.load(activity.sessionId);
		return null;
	}

	@Override
	protected void onPostExecute(Void unused)
	{
		activity.recyclerView.setAdapter(activity.selectionModel);
		activity.updateTitle();
		activity.progressDialog.dismiss();
	}
}
