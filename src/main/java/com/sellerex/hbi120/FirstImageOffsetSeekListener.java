package com.sellerex.hbi120;

/**
 * Sets the left pane's lo level when the handle is released and redraws that pane.
 */
class FirstImageOffsetSeekListener extends CompareSeekListener {

    FirstImageOffsetSeekListener(QuickCompareActivity activity) {
        super(activity);
    }

    @Override
    void apply(int level) {
        activity.leftMinLevel = level;
        redrawLeft();
    }
}
