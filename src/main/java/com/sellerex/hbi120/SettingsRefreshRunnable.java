/*
 * Refreshes the settings screen's live readouts. Each run reschedules itself on the activity's
 * handler, reads setpoints, readbacks, source status, two channel counts and a status register,
 * then formats them into text views and colours the trigger labels. With a simulated device every
 * device value shows zero, but the CPU temperature and trigger states are still read. Stopping the
 * loop requires removing this runnable from the handler.
 */
package com.sellerex.hbi120;

import android.graphics.Color;
import android.util.Log;

import com.jalterex.utilslibrary.ArrayUtils;

import java.text.DecimalFormat;

class SettingsRefreshRunnable implements Runnable {
    final SettingsActivity activity;
    SettingsRefreshRunnable(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // reschedules itself every 250 ms
        activity.handler.postDelayed(this, 250);
        // Only cpuTemp is initialized here because the simulated branch assigns every other local
        // itself.
        int sourceState, adcTemp, cpuTemp = 0;
        float voltageSet, currentSet, voltageReadback, currentReadback;
        if (!activity.femDevice.simulated){
            voltageSet = activity.femDevice.getVoltageSetpoint();
            currentSet = activity.femDevice.getCurrentSetpoint();
            voltageReadback = activity.femDevice.getVoltageReading();
            currentReadback = activity.femDevice.getCurrentMonitor();
            sourceState = activity.femDevice.getSourceStatus();
            adcTemp = activity.femDevice.getChannelACount();
            cpuTemp = activity.femDevice.getChannelBCount();
            // A nonzero status register value is logged in hex, so 18 appears as 0x12.
            activity.femDevice.pollStatus();
            int err = activity.femDevice.takeReg212();
            if (err != 0) Log.e("SettingsActivity", "SourceError Status 0x" + Integer.toHexString(err));
        } else{
            voltageSet = currentSet = voltageReadback = currentReadback = sourceState = adcTemp = 0;
        }
        float temperature = ArrayUtils.getCpuTemperature();

        // Each pattern starts with a space and rounds to its shown decimals, so 49.96 formatted
        // with " ###.#" prints " 50".
        activity.voltageText.setText(new DecimalFormat(" ###.#").format(voltageSet));
        activity.currentText.setText(new DecimalFormat(" ##.#").format(currentSet));
        activity.voltageReadbackText.setText(new DecimalFormat(" ###.##").format(voltageReadback));
        activity.currentReadbackText.setText(new DecimalFormat(" ##.##").format(currentReadback));
        activity.powerText.setText(String.valueOf(voltageSet * currentSet / 1000.0f));
        // Power is current times voltage divided by 1000, so 50 and 20 display as " 1".
        activity.powerText.setText(new DecimalFormat(" #.##").format(currentSet * voltageSet / 1000));
        activity.sourceText.setText(String.valueOf(sourceState));
        activity.fanTempText.setText(String.valueOf(adcTemp) + "C cct " + cpuTemp + "C cpu " + String.valueOf(temperature) + "C");
        // A set trigger shows its label red and a clear one green.
        if (activity.femDevice.isTrigger1Set()) activity.leftTrigText.setTextColor(Color.RED);
        else activity.leftTrigText.setTextColor(Color.GREEN);
        if (activity.femDevice.isTrigger2Set()) activity.rightTrigText.setTextColor(Color.RED);
        else activity.rightTrigText.setTextColor(Color.GREEN);
        // If pulseTimer is null, the update is skipped.
        if (activity.pulseTimer != null) activity.pulseTimer.tick();
    }
}
