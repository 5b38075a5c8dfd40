/*
 * Toggles the device source between off and a start at 120 and 45. It shares sourceOn,
 * sourceStartTime and the saved limits with the step and stop timer listeners. Simulated devices
 * are ignored.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.femlibrary.SourceParams;

/**
 * Alternates stop and start using sourceOn. On start, limits saved by the other timer
 * listeners are restored.
 */
class TimerStartClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    TimerStartClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated){
            if (activity.sourceOn){
                activity.femDevice.stopSource();
                // A stop passes the elapsed seconds since sourceStartTime to the device timer.
                activity.femDevice.setTimerValue((System.currentTimeMillis()-activity.sourceStartTime)/1000.0f);
                activity.sourceOn = false;
            } else {
                // A saved value is restored only when it is zero or more. Otherwise the voltage
                // limit becomes 120*1000, which is 120000.
                if (activity.savedMaxVoltage >= 0)
                    SourceParams.maxVoltage = activity.savedMaxVoltage;
                else SourceParams.maxVoltage = 120*1000;
                // Likewise the current limit falls back to 42/1.0E6, which is 4.2E-5.
                if (activity.savedMaxCurrent >= 0)
                    SourceParams.maxCurrent = activity.savedMaxCurrent;
                else SourceParams.maxCurrent = 42/1.0E6f;
                activity.sourceStartTime = System.currentTimeMillis();
                activity.femDevice.startSource(120.0f, 45.0f);
                activity.sourceOn = true;
            }
        }
    }
}
