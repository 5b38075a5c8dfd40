package com.sellerex.hbi120;

import android.view.View;
import android.widget.ToggleButton;

import com.jalterex.femlibrary.Util;

/**
 * Checked enables GPIO 174 and unchecked disables it. This does not check femDevice.simulated.
 */
class GreenLedToggleClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    GreenLedToggleClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        boolean on = ((ToggleButton) v).isChecked();
        if (on) {
            Util.enableGpio174();
        } else {
            Util.disableGpio174();
        }
    }
}
