package com.sellerex.hbi120;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Sets the lower display limit from a seek bar, mirroring LevelSeekBarListener. The position is
 * cached on each change. When the drag ends, it is stored in rangeMin and the current image is
 * redrawn between it and levelMax.
 */
class RangeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ScanActivity activity;
    int progress;

    RangeSeekBarListener(ScanActivity parent) {
        activity = parent;
        progress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progresValue, boolean fromUser) {
        // Only the last position is kept, so a drag triggers no redraw until it ends.
        progress = progresValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // rangeMin is static, so this value is also read by BitmapRenderTask and
        // LevelSeekBarListener.
        activity.rangeMin = progress;
        Log.d("onStopTrackingTouchLo", "seek bar progress: " + progress);

        if (activity.currentImage != null) {
            Bitmap bitmap = activity.buildBitmap(activity.currentImage.getRastersPerImage(), activity.rangeMin, activity.levelMax);
            activity.imageView.setImageBitmap(bitmap);
        }
    }
}
