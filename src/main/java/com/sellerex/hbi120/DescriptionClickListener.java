/*
 * Forwards any click on its view to the scan activity, which opens the description dialog titled
 * "Add/Edit description".
 */
package com.sellerex.hbi120;

import android.view.View;

class DescriptionClickListener implements View.OnClickListener {
    final ScanActivity activity;
    DescriptionClickListener(ScanActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.showDescriptionDialog("Add/Edit description");
    }
}
