package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.femlibrary.SourceParams;

/**
 * Each click alternates stop and start, with settingsChanged set while running. Each stop raises
 * fanTempLimit by 5 and wraps past 120 back to 70, so 120 becomes 70.
 */
class TimerStepClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    TimerStepClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated){
            if (activity.settingsChanged){
                activity.femDevice.stopSource();
                activity.femDevice.setTimerValue((System.currentTimeMillis()-activity.lastUpdateTime)/1000.0f);
                activity.fanTempLimit = activity.fanTempLimit + 5;
                if (activity.fanTempLimit > 120) activity.fanTempLimit = 70;
                activity.chprRateText.setText(String.valueOf(activity.fanTempLimit));
                activity.settingsChanged = false;
            } else {
                // The previous maxVoltage is saved in fanTemp for TimerStartClickListener. The new
                // limit is fanTempLimit times 1000, so 80 gives 80000.
                activity.fanTemp = SourceParams.maxVoltage;
                SourceParams.maxVoltage = activity.fanTempLimit*1000;
                activity.lastUpdateTime = System.currentTimeMillis();
                activity.femDevice.startSource(activity.fanTempLimit, 42.0f);
                activity.settingsChanged = true;
            }
        }
    }
}
