package com.sellerex.hbi120;

/**
 * Sets the right pane's lo level when the handle is released and redraws that pane.
 */
class SecondImageOffsetSeekListener extends CompareSeekListener {

    SecondImageOffsetSeekListener(QuickCompareActivity activity) {
        super(activity);
    }

    @Override
    void apply(int level) {
        activity.rightMinLevel = level;
        redrawRight();
    }
}
