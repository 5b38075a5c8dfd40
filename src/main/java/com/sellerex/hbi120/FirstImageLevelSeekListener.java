package com.sellerex.hbi120;

/**
 * Sets the left pane's hi level when the handle is released and redraws that pane.
 */
class FirstImageLevelSeekListener extends CompareSeekListener {

    FirstImageLevelSeekListener(QuickCompareActivity activity) {
        super(activity);
    }

    @Override
    void apply(int level) {
        activity.leftMaxLevel = level;
        redrawLeft();
    }
}
