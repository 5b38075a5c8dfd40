package com.sellerex.hbi120;

import android.view.View;

/**
 * Listener of the hidden floating action button; clicks have no effect.
 */
class ParallelViewFabListener implements View.OnClickListener {
    final ParallelViewActivity activity;

    ParallelViewFabListener(ParallelViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
