/*
 * Yes-button handler for the system check start dialog. It shows a spinner stored on the check,
 * then starts SystemCheckAsyncTask, which reaches the check and the activity through this
 * listener.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

class SystemCheckStartListener implements DialogInterface.OnClickListener {
    final SystemCheckTask check;
    final Activity activity;

    SystemCheckStartListener(SystemCheckTask mCheck, Activity mActivity) {
        check = mCheck;
        activity = mActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The dialog is kept on the check so onPostExecute can dismiss it. Making it
        // non-cancelable keeps it up until then.
        check.progressDialog = new ProgressDialog(activity);
        check.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        check.progressDialog.setTitle(activity.getString(R.string.system_check_running));
        check.progressDialog.setMessage(activity.getString(R.string.please_wait));
        check.progressDialog.setCancelable(false);
        check.progressDialog.show();

        SystemCheckAsyncTask task = new SystemCheckAsyncTask(this);
        task.execute();
    }
}
