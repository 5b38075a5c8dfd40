/*
 * Reacts to a change in the light radio group. It looks up the checked button, stores it in
 * activity.lightModeButton, and clears or sets the device's scan light bit from its label.
 */
package com.sellerex.hbi120;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class LightModeRadioListener implements RadioGroup.OnCheckedChangeListener {
    final SettingsActivity activity;
    LightModeRadioListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.lightModeButton = (RadioButton) activity.findViewById(activity.lightGroup.getCheckedRadioButtonId());
        // Matching is on the exact visible label, so any other text leaves the bit unchanged.
        if (activity.lightModeButton.getText().equals("Light Off")){
            activity.femDevice.clearScanLightBit();
        }
        else if (activity.lightModeButton.getText().equals("Light On")){
            activity.femDevice.setScanLightBit();
        }

    }
}
