package com.sellerex.hbi120;

import android.os.AsyncTask;

/**
 * Loads the images to choose from in the background, then attaches the adapter and dismisses the
 * progress dialog.
 */
class LoadCardImagesTask extends AsyncTask<Void, Void, Void> {
    final CardViewChooseImageActivity activity;

    LoadCardImagesTask(CardViewChooseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.imageAdapter.loadImages(activity.sessionId, activity.itemId, activity.imageId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.recyclerView.setAdapter(activity.imageAdapter);
        activity.progressDialog.dismiss();
    }
}
