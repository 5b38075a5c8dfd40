/*
 * Pushes the saved settings into the FemController after an FPGA load and then starts idle
 * monitoring. If the load did not succeed or no controller instance exists, it calls
 * onDeviceUnavailable instead and leaves deviceConnected unchanged.
 */
package com.sellerex.hbi120;

import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.FpgaLoader;

class DeviceStateSyncRunnable implements Runnable {
    final ScanActivity activity;

    DeviceStateSyncRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.femController = FemController.getInstance();
        if (FpgaLoader.succeeded && activity.femController != null) {
            // synchronize FEM state with app settings
            if (activity.settings.isFlashlightEnabled()) {
                // The flashlight setting drives the scan light bit. This is the same setting that
                // ScanLightToggleClickListener saves.
                activity.femController.setScanLightBit();
            } else {
                activity.femController.clearScanLightBit();
            }

            // Laser mode two turns high voltage off, and any other mode clears the scan light
            // bits. This is the same pair of calls that LaserToggleClickListener makes on select
            // and deselect.
            if (activity.settings.isLaserModeTwo()) {
                activity.femController.setHvState(false);
            } else {
                activity.femController.clearScanLightBits();
            }

            // The flag is set before the timer is posted, because each IdleTimerRunnable tick
            // checks deviceConnected first.
            activity.deviceConnected = true;

            // start the idle monitor timer
            if (activity.handler != null) {
                activity.handler.post(activity.idleTimer);
            }
        } else {
            activity.onDeviceUnavailable();
        }
    }
}
