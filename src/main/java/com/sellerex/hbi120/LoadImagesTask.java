/*
 * Loads one item's images on a worker thread. Then, on the UI thread, it shows the image count,
 * attaches the adapter to the list and closes the progress dialog. The activity's sessionId and
 * itemId are read when loading starts, and the progress dialog must exist by the time loading
 * ends.
 */
package com.sellerex.hbi120;

import android.os.AsyncTask;

/**
 * Attaching the adapter in onPostExecute, after load has finished, keeps the list from reading
 * it during the load.
 */
class LoadImagesTask extends AsyncTask<Void, Void, Void> {

    final CardViewImageActivity activity;
    LoadImagesTask(CardViewImageActivity activity) {
        super();
        this.activity = activity;
    }
    protected Void loadImages(Void... voids) {
        activity.imageAdapter.load(activity.sessionId, activity.itemId);
        return null;
    }
    protected void showResult(Void result){
        // The count comes from a fresh database query for the same session and item, not from the
        // adapter.
        activity.imageCount = activity.imageDatabase.imageTable.getNumberOfImages(activity.sessionId, activity.itemId);
        activity.imageCountView.setText(activity.imageCount + " " + activity.getString(R.string.Images));
        activity.recyclerView.setAdapter(activity.imageAdapter);
        activity.progressDialog.dismiss();
    }
    @Override
    protected Void doInBackground(Void[] params) {
        return loadImages(params);
    }
    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }
}
