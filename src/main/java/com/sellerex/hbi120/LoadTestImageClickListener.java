/*
 * On click, passes a fixed TIFF test path to Image.fromTiff. Nothing from the call is kept or
 * shown.
 */
package com.sellerex.hbi120;

import android.view.View;

import com.jalterex.imagelibrary.Image;

class LoadTestImageClickListener implements View.OnClickListener {
    final SettingsActivity activity;
    LoadTestImageClickListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        String pathName = "/sdcard/HBI-120/Images/TIFF/test.tiff";
        Image.fromTiff(pathName);
    }
}
