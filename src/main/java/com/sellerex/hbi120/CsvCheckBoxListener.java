/*
 * Mirrors a checkbox into the shared static flag Util.pin174Active on each click. The activity
 * reference is stored but not read here.
 */
package com.sellerex.hbi120;

import android.view.View;
import android.widget.CheckBox;

import com.jalterex.femlibrary.Util;

class CsvCheckBoxListener implements View.OnClickListener {
    final SettingsActivity activity;
    CsvCheckBoxListener(SettingsActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // The click listener runs after the box has toggled, so isChecked already holds the new
        // state.
        boolean checked = ((CheckBox) v).isChecked();
        if(checked){
            Util.pin174Active = true;
        }else{
            Util.pin174Active = false;
        }
    }
}
