package com.sellerex.hbi120;

/**
 * Sets the right pane's hi level when the handle is released and redraws that pane.
 */
class SecondImageLevelSeekListener extends CompareSeekListener {

    SecondImageLevelSeekListener(QuickCompareActivity activity) {
        super(activity);
    }

    @Override
    void apply(int level) {
        activity.rightMaxLevel = level;
        redrawRight();
    }
}
