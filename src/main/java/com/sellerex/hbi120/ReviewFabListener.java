package com.sellerex.hbi120;

import android.view.View;

/**
 * Listener of the hidden floating action button; clicks have no effect.
 */
class ReviewFabListener implements View.OnClickListener {
    final ReviewImagesActivity activity;

    ReviewFabListener(ReviewImagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
