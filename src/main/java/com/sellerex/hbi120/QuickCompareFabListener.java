package com.sellerex.hbi120;

import android.view.View;

/**
 * Listener of the hidden floating action button; clicks have no effect.
 */
class QuickCompareFabListener implements View.OnClickListener {
    final QuickCompareActivity activity;

    QuickCompareFabListener(QuickCompareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
