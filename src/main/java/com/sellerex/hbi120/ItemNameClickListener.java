/*
 * Opens the activity's name dialog with the localized item-name prompt. It passes itemNameButton,
 * the button that NameInputDialogListener compares against to pick its item branch.
 */
package com.sellerex.hbi120;

import android.view.View;

class ItemNameClickListener implements View.OnClickListener {
    final ScanActivity activity;

    ItemNameClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.showNameDialog(activity.getString(R.string.enter_item_name) + ":", activity.itemNameButton, true);
    }
}
