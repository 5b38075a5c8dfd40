/*
 * On click, and only when the device is not simulated, copies the clicked ToggleButton's checked
 * state into the static Util.pin171Active flag. The cast requires this listener to be set on a
 * ToggleButton.
 */
package com.sellerex.hbi120;

import android.view.View;
import android.widget.ToggleButton;

import com.jalterex.femlibrary.Util;

class Gpio171ToggleClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    Gpio171ToggleClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.femDevice.simulated) {
            ToggleButton toggleButton = (ToggleButton) v;
            if (toggleButton.isChecked()) {
                Util.pin171Active = true;
            } else {
                Util.pin171Active = false;
            }
        }
    }
}
