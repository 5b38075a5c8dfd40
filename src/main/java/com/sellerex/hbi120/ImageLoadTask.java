package com.sellerex.hbi120;

import android.os.AsyncTask;

import com.jalterex.imagelibrary.Image;

/**
 * A class that implements a small AsyncTask whose job is to decode an image file and display the image on the UI thread,
 * dismissing the progress dialog
 */
class ImageLoadTask extends AsyncTask<Void, Void, Void> {

    final ViewImageActivity activity;
    final String imagePath;

    /**
     * Constructor
     * @param activity  the main activity object reference
     * @param imagePath the file path to the input image
     */
    ImageLoadTask(ViewImageActivity activity, String imagePath) {
        this.activity = activity;
        this.imagePath = imagePath;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Create the image
        activity.image = Image.fromTiff(imagePath);
        if (activity.image != null) {    // Load image using the current levels.
            activity.bitmap = activity.loadScaledBitmap(activity.image, activity.minLevel, activity.maxLevel);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        //  display the image...
        if ((activity.image != null) && (activity.bitmap != null)) {
            activity.imageView.setImageBitmap(activity.bitmap);
            activity.progressDialog.dismiss();
        } else {
            activity.showErrorDialog("The image could not be generated from  " + activity.fileName + " file");
        }
    }
}
