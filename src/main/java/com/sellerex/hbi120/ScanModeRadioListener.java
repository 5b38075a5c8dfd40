/*
 * Maps the label of the checked scan-mode radio button to a device call and stores that button in
 * activity.scanModeButton.
 */
package com.sellerex.hbi120;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class ScanModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    final SettingsActivity activity;
    ScanModeRadioListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // "Scan on" calls setHvState(false) and "Scan flash" calls setHvState(true). Any other text
        // does nothing.
        activity.scanModeButton = (RadioButton) activity.findViewById(activity.scanGroup.getCheckedRadioButtonId());
        // The button is found through the group's checked id rather than the checkedId argument.
        // "Scan off" clears the scan light bits and does not change the HV state.
        if (activity.scanModeButton.getText().equals("Scan off")) {
            activity.femDevice.clearScanLightBits();
        }
        else if (activity.scanModeButton.getText().equals("Scan on")) {
            activity.femDevice.setHvState(false);
        }

        else if (activity.scanModeButton.getText().equals("Scan flash")){
            activity.femDevice.setHvState(true);
        }
    }

}
