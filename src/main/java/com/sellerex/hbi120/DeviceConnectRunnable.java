/*
 * Marks the device as connected. It takes the FemController singleton, recolours the status text,
 * sets deviceConnected and, when a handler exists, posts the idle timer.
 */
package com.sellerex.hbi120;

import android.graphics.Color;

import com.jalterex.femlibrary.FemController;

class DeviceConnectRunnable implements Runnable {
    final ScanActivity activity;

    DeviceConnectRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.femController = FemController.getInstance();
        activity.statusText.setBackgroundColor(Color.YELLOW);
        activity.statusText.setTextColor(Color.BLUE);
        // This is set before the timer is posted because IdleTimerRunnable does nothing on a tick
        // while deviceConnected is false.
        activity.deviceConnected = true;

        // start the idle monitor timer, as on the hardware path
        if (activity.handler != null) {
            activity.handler.post(activity.idleTimer);
        }
    }
}
