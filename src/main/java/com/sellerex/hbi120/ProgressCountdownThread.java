/*
 * The countdown runs on its own thread. Each cycle of about 100 ms, it writes the elapsed
 * milliseconds into the activity's progress bar. Other code can shift the start time through
 * progressOffsetMillis. This thread shares acquisitionThread, acquisitionRunning and
 * progressOffsetMillis with the activity and its listeners.
 */
package com.sellerex.hbi120;

import com.jalterex.femlibrary.Util;

/**
 * Advances the progress bar with elapsed time. Ends the acquisition once the duration is reached or
 * acquisitionThread is cleared.
 */
class ProgressCountdownThread extends Thread {
    final ScanActivity activity;
    final long startTime, timeoutMillis;

    ProgressCountdownThread(ScanActivity activity, long startTime, long durationMillis) {
        this.activity = activity;
        this.startTime = startTime;
        timeoutMillis = durationMillis;
    }

    @Override
    public void run() {
        long start = startTime, elapsedMillis = 0;

        while (elapsedMillis < timeoutMillis) {
            // shift the start by any pending offset
            start += activity.progressOffsetMillis;
            activity.progressOffsetMillis = 0;
            // Elapsed time is measured before the sleep, so the value checked and drawn below can
            // be up to about 100 ms old.
            elapsedMillis = System.currentTimeMillis() - start;

            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt leaves the loop directly, without running the end-of-acquisition
                // steps below.
                break;
            }

            // The loop stops on timeout or when another thread has cleared acquisitionThread. For
            // example, with timeoutMillis 5000 it ends on the first pass where elapsed reaches
            // 5000.
            if (elapsedMillis >= timeoutMillis || activity.acquisitionThread == null) {
                activity.acquisitionRunning = false;
                Util.disableGpio174();
                activity.acquisitionThread = null;
                break;
            } else if (activity.progressOffsetMillis == 0) {
                // Progress is in milliseconds, so the bar's maximum has to be on the same scale as
                // timeoutMillis.
                activity.progressBar.setProgress((int) (elapsedMillis));
            }
        }
    }
}
