/*
 * Shares sourceOn with the other timer listeners. Its start saves the current voltage and current
 * limits, sets both to zero and starts the source at zero, leaving the saved values for
 * TimerStartClickListener to restore.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.femlibrary.SourceParams;

/**
 * Alternates between stopping and starting at zero, using sourceOn.
 */
class TimerStopClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    TimerStopClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated){
            if (activity.sourceOn){
                // Unlike the start and step timer listeners, this stop does not pass an elapsed
                // time to the device timer.
                activity.femDevice.stopSource();
                activity.sourceOn = false;
            } else {
                activity.savedMaxVoltage = SourceParams.maxVoltage;
                activity.savedMaxCurrent = SourceParams.maxCurrent;
                SourceParams.maxVoltage = 0;
                SourceParams.maxCurrent = 0;
                activity.femDevice.startSource(0.0f, 0.0f);
                activity.sourceOn = true;
            }
        }
    }
}
