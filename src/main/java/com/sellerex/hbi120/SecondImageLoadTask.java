package com.sellerex.hbi120;

import android.os.AsyncTask;

import com.jalterex.imagelibrary.Image;

/**
 * Decodes the right pane's TIFF in the background, then shows it and dismisses that pane's progress
 * dialog on the UI thread.
 */
class SecondImageLoadTask extends AsyncTask<Void, Void, Void> {
    final QuickCompareActivity activity;
    final String imagePath;

    SecondImageLoadTask(QuickCompareActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.rightImage = Image.fromTiff(imagePath);
        if (activity.rightImage != null) {
            activity.rightBitmap = activity.decodeImage(activity.rightImage, activity.rightMinLevel, activity.rightMaxLevel);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.rightImageView.setImageBitmap(activity.rightBitmap);
        activity.rightProgressDialog.dismiss();
    }
}
