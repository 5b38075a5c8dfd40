package com.sellerex.hbi120;

import android.os.AsyncTask;

import com.jalterex.imagelibrary.Image;

/**
 * Decodes the left pane's TIFF in the background, then shows it and dismisses that pane's progress
 * dialog on the UI thread.
 */
class FirstImageLoadTask extends AsyncTask<Void, Void, Void> {
    final QuickCompareActivity activity;
    final String imagePath;

    FirstImageLoadTask(QuickCompareActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.leftImage = Image.fromTiff(imagePath);
        if (activity.leftImage != null) {
            activity.leftBitmap = activity.decodeImage(activity.leftImage, activity.leftMinLevel, activity.leftMaxLevel);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.leftImageView.setImageBitmap(activity.leftBitmap);
        activity.leftProgressDialog.dismiss();
    }
}
