package com.sellerex.hbi120;

import android.widget.SeekBar;

/**
 * Sets the right pane's lo level when the handle is released and redraws that pane.
 */
class SecondImageOffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
    final QuickCompareActivity activity;

    int progress;

    SecondImageOffsetSeekListener(QuickCompareActivity activity) {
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
        activity.loContrastLower = progress;

        if (activity.rightImage != null) {
            activity.rightImageView.setImageBitmap(activity.decodeImage(activity.rightImage, activity.loContrastLower, activity.loContrastUpper));
        }
    }
}
