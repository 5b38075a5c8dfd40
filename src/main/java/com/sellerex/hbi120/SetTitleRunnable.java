/*
 * Holds a review screen and a title, both fixed at construction, and hands that title to the
 * screen's setTitle when run.
 */
package com.sellerex.hbi120;

/**
 * Sets the activity title; posted with runOnUiThread.
 */
class SetTitleRunnable implements Runnable {
    final ReviewImagesActivity activity;
    final String title;

    SetTitleRunnable(ReviewImagesActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void run() {
        activity.setTitle(title);
    }
}
