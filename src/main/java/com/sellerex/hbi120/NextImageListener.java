package com.sellerex.hbi120;

import android.view.View;

/**
 * Steps to the next image; showCurrentImage wraps the index.
 */
class NextImageListener implements View.OnClickListener {
    final ReviewImagesActivity activity;

    NextImageListener(ReviewImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentIndex++;
        activity.showCurrentImage();
    }
}
