package com.sellerex.hbi120;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalterex.imagelibrary.Image;

/**
 * Decodes one TIFF in the background with the full 0 to 255 display range, then shows it and
 * dismisses the progress dialog on the UI thread.
 */
class LoadReviewImageTask extends AsyncTask<Void, Void, Bitmap> {
    final ReviewImagesActivity activity;
    final String imagePath;
    final ProgressDialog progressDialog;

    LoadReviewImageTask(ReviewImagesActivity activity, String imagePath, ProgressDialog progressDialog) {
        this.activity = activity;
        this.imagePath = imagePath;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Image image = Image.fromTiff(imagePath);
        Bitmap bitmap = null;
        if (image != null) {
            bitmap = activity.decodeImage(image, 0, 255);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.reviewImageView.setImageBitmap(bitmap);
        progressDialog.dismiss();
    }
}
