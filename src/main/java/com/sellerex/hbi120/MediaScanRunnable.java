package com.sellerex.hbi120;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;

/**
 * Holds the image given at construction, so later changes to currentImage do not affect what is
 * saved.
 */
class MediaScanRunnable implements Runnable {
    final ScanActivity activity;
    final Image image;
    final String fileName;
    final Context context;

    MediaScanRunnable(ScanActivity parent, Image image, String fileName, Context context) {
        activity = parent;
        this.image = image;
        this.fileName = fileName;
        this.context = context;
    }

    @Override
    public void run() {
        // ".csv" is appended under the raw directory, so fileName must not already carry the
        // extension.
        Uri uri = image.saveTextFile(FileStructure.getRawDirectory() + fileName + ".csv");

        // Tell the media scanner about the new file so that it is
        // immediately available to the user; a failed save has no file to tell of.
        if (uri != null)
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
