package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.femlibrary.SourceParams;

/**
 * Each click alternates stop and start, with sourceOn set while running. Each stop raises
 * stepVoltage by 5 and wraps past 120 back to 70, so 120 becomes 70.
 */
class TimerStepClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    TimerStepClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated){
            if (activity.sourceOn){
                activity.femDevice.stopSource();
                activity.femDevice.setTimerValue((System.currentTimeMillis()-activity.sourceStartTime)/1000.0f);
                activity.stepVoltage = activity.stepVoltage + 5;
                if (activity.stepVoltage > 120) activity.stepVoltage = 70;
                activity.chprRateText.setText(String.valueOf(activity.stepVoltage));
                activity.sourceOn = false;
            } else {
                // The previous maxVoltage is saved in savedMaxVoltage for TimerStartClickListener. The new
                // limit is stepVoltage times 1000, so 80 gives 80000.
                activity.savedMaxVoltage = SourceParams.maxVoltage;
                SourceParams.maxVoltage = activity.stepVoltage*1000;
                activity.sourceStartTime = System.currentTimeMillis();
                activity.femDevice.startSource(activity.stepVoltage, 42.0f);
                activity.sourceOn = true;
            }
        }
    }
}
