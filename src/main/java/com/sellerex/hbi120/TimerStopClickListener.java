package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.femlibrary.SourceParams;

/**
 * Alternates between stopping and starting at zero, using settingsChanged.
 */
class TimerStopClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    TimerStopClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated){
            if (activity.settingsChanged){
                activity.femDevice.stopSource();
                activity.settingsChanged = false;
            } else {
                // The current limits are saved where TimerStartClickListener restores them, and
                // must be saved before they are zeroed.
                activity.fanTemp = SourceParams.maxVoltage;
                activity.fanTempOffset = SourceParams.maxCurrent;
                SourceParams.maxVoltage = 0;
                SourceParams.maxCurrent = 0;
                activity.femDevice.startSource(0.0f, 0.0f);
                activity.settingsChanged = true;
            }
        }
    }
}
