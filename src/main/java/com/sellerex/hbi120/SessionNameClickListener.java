package com.sellerex.hbi120;

import android.view.View;

/**
 * Opens the activity's name dialog with the localized session-name prompt. It passes
 * sessionNameButton, which NameInputDialogListener compares against to take its session branch.
 */
class SessionNameClickListener implements View.OnClickListener {
    final ScanActivity activity;

    SessionNameClickListener(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(View v) {
        activity.showNameDialog(activity.getString(R.string.enter_session_name) + ":", activity.sessionNameButton, true);
    }
}
