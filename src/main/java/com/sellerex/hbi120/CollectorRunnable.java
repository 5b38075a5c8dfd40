package com.sellerex.hbi120;

import com.jalterex.femlibrary.SourceParams;

/**
 * Runs one collection at the instrument's source settings. It returns once the collection ends,
 * which acquisitionThread brings about by interrupting this thread.
 */
class CollectorRunnable implements Runnable {
    final ScanActivity activity;

    CollectorRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        // the parameters hold V and A, collect takes kV and uA
        activity.collector.collect(SourceParams.maxVoltage / 1000f, SourceParams.maxCurrent * 1000f * 1000f);
    }
}
