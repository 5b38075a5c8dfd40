/*
 * Drives the device source as an on-off square wave. Each tick compares the time spent in the
 * current phase with that phase's duration. Once it is exceeded, tick stops the source or restarts
 * it at voltage and current.
 */
package com.sellerex.hbi120;

class PulseTimer {
    SettingsActivity settings;
    boolean running;
    boolean outputHigh;
    long phaseStartNanos;
    long highDurationNanos;
    long lowDurationNanos;
    int voltage;
    int current;

    public void tick() {
        if (running) {
            long elapsed = System.nanoTime() - phaseStartNanos;
            if (outputHigh) {
                if (elapsed > highDurationNanos) {
                    // switch to low state
                    settings.femDevice.stopSource();
                    outputHigh = false;
                    // The phase restarts from now, so a late tick lengthens that phase instead of
                    // being made up later.
                    phaseStartNanos = System.nanoTime();

                }
            } else {
                if (elapsed > lowDurationNanos) {
                    // switch to high state
                    settings.femDevice.startSource(voltage, current);
                    outputHigh = true;
                    phaseStartNanos = System.nanoTime();
                }
            }
        }
    }
}
