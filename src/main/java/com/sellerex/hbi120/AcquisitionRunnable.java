package com.sellerex.hbi120;

/**
 * The acquisitionThread of a scan. It runs the collector until the progress thread ends the scan
 * or the scan is aborted.
 */
class AcquisitionRunnable implements Runnable {
    final ScanActivity activity;

    AcquisitionRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        activity.runAcquisition();
    }
}
