package com.sellerex.hbi120;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Listener for the hi-value seek bar.
 */
class HiSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ViewImageActivity activity;

    int progress;

    HiSeekBarListener(ViewImageActivity activity) {
        this.activity = activity;
        progress = 0;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    /**
     * Redraw the image with the new hi level when the seek bar handle is released
     * by the user.
     *
     * @param seekBar the seek bar that was released
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.maxLevel = progress;
        Log.d("onStopTrackingTouch Hi", "seek bar progress: " + progress);

        if (activity.image != null) {
            Bitmap tempBitmap = activity.loadScaledBitmap(activity.image, activity.minLevel, activity.maxLevel);
            activity.imageView.setImageBitmap(tempBitmap);
        }
    }
}
