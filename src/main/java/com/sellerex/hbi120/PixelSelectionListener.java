package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.jalterex.femlibrary.Sr2250Mode;

/**
 * Reconfigures the device for the selected pixel mode. The position is stored statically, so it
 * persists across SettingsActivity instances.
 */
class PixelSelectionListener implements AdapterView.OnItemSelectedListener {
    final SettingsActivity activity;
    PixelSelectionListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // -1 is AdapterView.INVALID_POSITION and is ignored.
        if (position != -1) {
            SettingsActivity.pixelListSelection = position;
            // The position is used as a Sr2250Mode ordinal, so list entries must follow that
            // order. The chopper rpm is reapplied after the mode settings.
            activity.femDevice.setPixelsPerRaster(Sr2250Mode.rasterWidthByOrdinal(position));
            activity.femDevice.setAveragerControl(Sr2250Mode.averagerControlByOrdinal(position));
            activity.femDevice.setDecimatorGain(Sr2250Mode.decimatorGainByOrdinal(position));
            activity.femDevice.setClockDivisor(Sr2250Mode.adcDivisorByOrdinal(position));
            activity.femDevice.setChopperRpm(activity.chopperRpm);

            // restart a running scan so the new mode takes effect
            if (activity.femDevice.isChopperRunning()) {
                activity.femDevice.stopChopper();
                activity.femDevice.startChopper();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Log.d("pixelList", "nothing selected");
    }
}
