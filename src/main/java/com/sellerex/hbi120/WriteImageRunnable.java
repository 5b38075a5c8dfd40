package com.sellerex.hbi120;

import android.util.Log;

/**
 * Writes the activity's current image to a file and then logs the call. The image is read when run
 * executes, not when the runnable is created.
 */
class WriteImageRunnable implements Runnable {
    final ScanActivity activity;

    WriteImageRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.writeImageToFile(activity.currentImage);
        Log.i("stopAcquisition", "writeImageToFile()");
    }
}
