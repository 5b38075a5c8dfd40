package com.sellerex.hbi120;

import android.util.Log;

import com.jalterex.femlibrary.InstrumentParams;

/**
 * Polled every 250 ms. Tracks detector idle time and stops the chopper motor after the configured
 * idle minutes.
 */
class IdleTimerRunnable implements Runnable {
    final ScanActivity activity;

    IdleTimerRunnable(ScanActivity scanActivity) {
        activity = scanActivity;
    }

    @Override
    public void run() {
        // reschedule every 250ms
        if (activity.handler != null) {
            // Rescheduling before the checks keeps the 250 ms cadence whichever branch runs below.
            activity.handler.postDelayed(this, 250);
        }

        if (activity.deviceConnected) {
            // femController is used here without a null check, so deviceConnected must only be
            // true once a controller exists.
            if (activity.locked || activity.acquisitionRunning || !activity.femController.isBothDetectorsOk()) {
                if (!activity.femController.isBothDetectorsOk()) {
                    // at least one detector not ok, reset the idle timer after 4 seconds
                    if (System.currentTimeMillis() >= (activity.idleStartMillis + 4000)) {
                        activity.idleStartMillis = 0;
                    }

                    // no acquisition running, reset the idle timer
                    if (!activity.acquisitionRunning)
                        activity.idleStartMillis = 0;
                }
            } else if (activity.idleStartMillis == 0) {
                // first time both detectors are ok, start timer
                activity.idleStartMillis = System.currentTimeMillis();
            } else {
                // after 2 seconds, check the idle state
                if (System.currentTimeMillis() >= (activity.idleStartMillis + 2000) && activity.isIdleExpired()) {
                }
            }

            // reset idle monitoring after chopper auto shutdown event
            if (activity.awaitingMotor && activity.femController.isChopperRunning()) {
                // Seeing the motor run again after an auto stop restarts the idle clock from now.
                activity.idleSinceMillis = System.currentTimeMillis();
                activity.awaitingMotor = false;

                Log.d("timerRunnable", "Noticed motor running, monitoring system idle time starting now...");
            }

            // The idle limit is in milliseconds; for example, 5 minutes gives 5 * 60 * 1000 =
            // 300000. Setting awaitingMotor blocks a second stop until the motor is seen running
            // again.
            if (activity.femController.isChopperRunning()
                    && !activity.awaitingMotor
                    && !activity.acquisitionRunning
                    && !activity.collector.isRunning()
                    && System.currentTimeMillis() > activity.idleSinceMillis + (activity.settings.getChopperTime() * 60 * 1000)) {
                activity.awaitingMotor = true;
                activity.femController.stopChopper();

                Log.d("timerRunnable", "System idle time expired, auto shutdown of chopper motor");
            }

            // In one-handed mode one good detector is enough. idleStartMillis == 0 means the
            // two-second timer is not counting.
            if ((InstrumentParams.oneHandedOperation ? activity.femController.isAnyDetectorOk() : activity.femController.isBothDetectorsOk())
                    && activity.idleStartMillis == 0) {
                if (activity.acquisitionRunning && !activity.locked) {
                    // start monitoring system idle time for a future chopper shutdown
                    if (!activity.idleSaved) {
                        activity.startIdleMonitor();

                        activity.idleSinceMillis = System.currentTimeMillis();
                        activity.idleSaved = true;
                        Log.d("timerRunnable", "Updating monitoring chopper motor system idle time...");
                    }
                }
            } else if (activity.locked) {
                // stop the monitoring of system idle time
                if (activity.idleSaved) {
                    activity.stopIdleMonitor();
                    activity.idleSaved = false;
                }
            } else {
                // allow another start without stopping the monitoring
                if (activity.idleSaved) {
                    activity.idleSaved = false;
                }
            }
        }
    }
}
