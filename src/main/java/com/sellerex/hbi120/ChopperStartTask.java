/*
 * Starts the chopper wheel with retries on a background thread. On the UI thread it then dismisses
 * the start dialog and begins acquisition only if a start succeeded. startSucceeded carries the
 * result from the background step to onPostExecute.
 */
package com.sellerex.hbi120;

import android.os.AsyncTask;
import android.util.Log;

class ChopperStartTask extends AsyncTask<Void, Void, Void> {
    final ScanActivity activity;
    boolean startSucceeded = false;
    int retriesLeft = 5;

    ChopperStartTask(ScanActivity parent) {
        activity = parent;
    }

    protected Void startChopperWheel(Void... params) {
        // The call's result is assigned and tested in one step. retriesLeft is logged before it is
        // decremented, so failures log 5, 4, 3, 2, 1 and the loop breaks after the fifth failure.
        // That allows at most five attempts.
        while (!(startSucceeded = activity.femController.startChopperWheel())) {
            Log.e("startChopperWheelAndWai", "Failed to start chopper wheel, retrying (startSafetyTimer)" + retriesLeft--);
            if (retriesLeft <= 0) break;
        };

        return null;
    }

    protected void onChopperStarted(Void ignored) {
        // The dialog closes whether or not the start worked.
        activity.startDialog.dismiss();
        if (startSucceeded) {
            activity.startAcquisition();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return startChopperWheel(params);
    }

    @Override
    protected void onPostExecute(Void ignored) {
        onChopperStarted(ignored);
    }
}
