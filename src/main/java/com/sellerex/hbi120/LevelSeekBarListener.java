/*
 * Sets the upper display level from a seek bar. The position is cached on every change but applied
 * only when the drag ends. At that point it is stored in levelMax, and the current image is
 * redrawn between rangeMin and the new level.
 */
package com.sellerex.hbi120;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.SeekBar;

class LevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ScanActivity activity;
    int progress;

    LevelSeekBarListener(ScanActivity parent) {
        activity = parent;
        progress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progresValue, boolean fromUser) {
        // Only the latest value is kept, so intermediate positions during a drag cause no redraw.
        progress = progresValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // The image is redrawn once per drag, not once per step.
        activity.levelMax = progress;
        Log.d("onStopTrackingTouch Hi", "seek bar progress: " + progress);

        if (activity.currentImage != null) {
            System.currentTimeMillis();
            // The lower limit is the static rangeMin set by RangeSeekBarListener.
            Bitmap bitmap = activity.buildBitmap(activity.currentImage.getRastersPerImage(), ScanActivity.rangeMin, activity.levelMax);

            activity.imageView.setImageBitmap(bitmap);
        }
    }
}
