/*
 * Drives the device source from a toggle, ignoring simulated devices, and logs the setpoints one
 * second after each change.
 */
package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

/**
 * Starts the source at 50 and 20 when checked and stops it when unchecked. sourceStartTime marks
 * the start, so stopping after 90000 ms adds 90.0 seconds of on-time.
 */
class Source50kvClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    Source50kvClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // When simulated, the toggle still flips visually but no device call or log happens.
        if (!activity.femDevice.simulated){
            ToggleButton toggle = (ToggleButton) v;

            if (toggle.isChecked()){
                Log.d("src50kv", "click on");
                activity.sourceStartTime = System.currentTimeMillis();
                // The start time is taken before startSource, so the recorded on-time includes the
                // start call itself.
                activity.femDevice.startSource(50.0f, 20.0f);
            }
            else{
                Log.d("src50kv", "click off");
                activity.femDevice.stopSource();
                activity.femDevice.setTimerValue((System.currentTimeMillis()-activity.sourceStartTime)/1000.0f);
            }
            // An interrupt during the pause is printed, and the setpoint log still runs
            // afterwards.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("src50kv", "voltage " + activity.femDevice.getVoltageSetpoint() + " current " + activity.femDevice.getCurrentSetpoint());
        }
    }
}
