/*
 * Cycles the device's raster mode 1 to 2 to 3 and back to 1 on each click, then asks the settings
 * screen to refresh its channel label.
 */
package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;

class InputSelectorClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    InputSelectorClickListener(SettingsActivity mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View v) {
        int inputChannel = activity.femDevice.getRasterMode();
        switch (inputChannel) {
            case 1:
                activity.femDevice.setRasterMode2();
                break;
            case 2:
                activity.femDevice.setRasterMode3();
                break;
            case 3:
                activity.femDevice.setRasterMode1();
                break;
            // Any mode outside 1 to 3 is logged and left unchanged, and the label refresh below
            // still runs.
            default:
                Log.e("inputSelector.onClick", "invalid input channel selector " + activity.femDevice.getRasterMode());
                break;
        }
        activity.updateChannelLabel();
    }
}
