package com.sellerex.hbi120;

import android.os.AsyncTask;

import com.jalterex.utilslibrary.AlertUtils;

// Runs the system check off the main thread.
class SystemCheckAsyncTask extends AsyncTask<Void, Void, Void> {
    final SystemCheckStartListener startListener;

    SystemCheckAsyncTask(SystemCheckStartListener mStartListener) {
        startListener = mStartListener;
    }

    @Override
    protected Void doInBackground(Void... v) {
        // Cleared before collect, so a true value left by an earlier run can't end the wait at
        // once.
        startListener.check.checkFinished = false;
        startListener.check.collect(70f, 20f);
        while (!startListener.check.checkFinished && startListener.check.isRunning()) { // block until the check is finished or has stopped, otherwise postExecute is called too early
            try {
                // Polls once a second, so the end is seen up to 1 s late. Exceptions here are
                // printed and polling goes on.
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The success and failure handlers run on this background thread. The dialogs wait for
        // onPostExecute on the main thread.
        if (startListener.check.hasNoError())
            startListener.check.onCheckSucceeded(startListener.activity);
        else
            startListener.check.onCheckFailed(startListener.activity);
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        startListener.check.progressDialog.dismiss();

        // now it's ok to alert main thread
        if (startListener.check.hasNoError()) {
            // show success dialog
            AlertUtils.show(startListener.activity, startListener.activity.getString(R.string.Complete), startListener.activity.getString(R.string.system_check_successful), startListener.activity.getString(R.string.ok),
                    false);
        } else {
            // show failure dialog
            AlertUtils.show(startListener.activity, startListener.activity.getString(R.string.Complete), startListener.activity.getString(R.string.system_check_failed), startListener.activity.getString(R.string.ok), false);
        }
    }
}
