package com.sellerex.hbi120;

import android.widget.SeekBar;

/**
 * A level bar of the compare screen: keeps the handle's position, and when the handle is released
 * sets the bar's level and redraws that pane.
 */
abstract class CompareSeekListener implements SeekBar.OnSeekBarChangeListener {
    final QuickCompareActivity activity;

    int progress;

    CompareSeekListener(QuickCompareActivity activity) {
        this.activity = activity;
        progress = 0;
    }

    /** sets the level this bar controls and redraws its pane */
    abstract void apply(int level);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        apply(progress);
    }

    void redrawLeft() {
        if (activity.leftImage != null) {
            activity.leftImageView.setImageBitmap(activity.decodeImage(activity.leftImage, activity.leftMinLevel, activity.leftMaxLevel));
        }
    }

    void redrawRight() {
        if (activity.rightImage != null) {
            activity.rightImageView.setImageBitmap(activity.decodeImage(activity.rightImage, activity.rightMinLevel, activity.rightMaxLevel));
        }
    }
}
