/*
 * A toggle that starts the device source at 100 and 10 when checked and stops it when unchecked,
 * recording the on-time through setTimerValue. Simulated devices are ignored.
 */
package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

class Source100kvClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    Source100kvClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated){
            ToggleButton toggle = (ToggleButton) v;

            if (toggle.isChecked()){
                Log.d("src100kv", "click on");
                // sourceStartTime is shared with the other source listeners, and a stop turns the
                // elapsed milliseconds into seconds, so 4500 ms gives 4.5.
                activity.sourceStartTime = System.currentTimeMillis();
                activity.femDevice.startSource(100.0f, 10.0f);
            }
            else{
                Log.d("src100kv", "click off");
                activity.femDevice.stopSource();
                activity.femDevice.setTimerValue((System.currentTimeMillis()-activity.sourceStartTime)/1000.0f);
            }
            // The one-second pause comes before the setpoints are read back for the log.
            try {Thread.sleep(1000);} catch (Exception e){e.printStackTrace();}
            Log.d("src100kv", "voltage " + activity.femDevice.getVoltageSetpoint() + " current " + activity.femDevice.getCurrentSetpoint());
        }
    }
}
