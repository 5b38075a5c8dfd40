package com.sellerex.hbi120;

import android.app.Activity;
import android.content.DialogInterface;

class SystemCheckCancelListener implements DialogInterface.OnClickListener {
    final SystemCheckTask check;
    final Activity activity;

    SystemCheckCancelListener(SystemCheckTask mCheck, Activity mActivity) {
        check = mCheck;
        activity = mActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // No only shows the aborted alert. collect is not called from here.
        check.onCheckAborted(activity);
    }
}
