/*
 * Shows SettingsFragment as the whole content view and stores the app's version name in the static
 * versionName, falling back to a fixed text when the package lookup throws.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.os.Bundle;

public class NewSettingsActivity extends Activity {

    /**
     * Static, and null until the first onCreate sets it.
     */
    static String versionName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            versionName = "Version not available.";
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
