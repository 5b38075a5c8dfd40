package com.sellerex.hbi120;

import android.widget.SeekBar;

/**
 * Sets the left pane's lo level when the handle is released and redraws that pane.
 */
class FirstImageOffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
    final QuickCompareActivity activity;

    int progress;

    FirstImageOffsetSeekListener(QuickCompareActivity activity) {
        this.activity = activity;
        progress = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.highContrastLower = progress;

        if (activity.leftImage != null) {
            activity.leftImageView.setImageBitmap(activity.decodeImage(activity.leftImage, activity.highContrastLower, activity.highContrastUpper));
        }
    }
}
