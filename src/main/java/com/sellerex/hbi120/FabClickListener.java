package com.sellerex.hbi120;

import android.view.View;

/**
 * Listener of the hidden floating action button; clicks have no effect.
 */
class FabClickListener implements View.OnClickListener {
    final CardViewChooseImageActivity activity;

    FabClickListener(CardViewChooseImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
