package com.sellerex.hbi120;

import android.view.View;

/**
 * Steps to the previous image; showCurrentImage wraps the index.
 */
class PreviousImageListener implements View.OnClickListener {
    final ReviewImagesActivity activity;

    PreviousImageListener(ReviewImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentIndex--;
        activity.showCurrentImage();
    }
}
