/*
 * Renders the current image to a bitmap off the UI thread, then shows it and dismisses the render
 * dialog. doInBackground stores the result in the activity's bitmap field, and onPostExecute reads
 * that field on the UI thread, so the two steps share state only through the activity.
 */
package com.sellerex.hbi120;

import android.os.AsyncTask;

class BitmapRenderTask extends AsyncTask<Void, Void, Void> {
    final ScanActivity activity;

    BitmapRenderTask(ScanActivity parent) {
        activity = parent;
    }

    protected Void renderBitmap(Void... params) {
        if (activity.currentImage != null) {
            // The image is drawn between the static rangeMin and levelMax limits. If currentImage
            // is null, the bitmap field keeps its previous value.
            activity.bitmap = activity.currentImage.toBitmap(activity.currentImage.getRastersPerImage(), ScanActivity.rangeMin, ScanActivity.levelMax);
        }

        return null;
    }

    protected void displayBitmap(Void ignored) {
        activity.imageView.setImageBitmap(activity.bitmap);
        activity.renderDialog.dismiss();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return renderBitmap(params);
    }

    @Override
    protected void onPostExecute(Void ignored) {
        displayBitmap(ignored);
    }
}
