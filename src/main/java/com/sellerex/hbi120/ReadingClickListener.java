/*
 * On click, reads the voltage and current setpoints and writes them into the test text, for
 * example 50.0 and 20.0 give "50.0V 20.0uA".
 */
package com.sellerex.hbi120;

import android.view.View;

class ReadingClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    ReadingClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // With a simulated device nothing is read and the text stays as it was.
        if (!activity.femDevice.simulated){
            float voltage = activity.femDevice.getVoltageSetpoint();
            float current = activity.femDevice.getCurrentSetpoint();
            activity.testText.setText(voltage + "V " + current + "uA");
        }
    }
}
