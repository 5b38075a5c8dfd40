/*
 * Reads and writes the app's settings in the default shared preferences of the activity given to
 * the constructor, fetching each value fresh on every call rather than caching it. The most
 * recently constructed instance is published through a static field, so getInstance returns null
 * until one has been built and the latest one afterwards. Numeric settings are stored as strings
 * and parsed on each read.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    private static AppPreferences instance;
    private Activity activity;

    public AppPreferences(Activity activity) {
        this.activity = activity;
        AppPreferences.instance = this;
    }

    public static AppPreferences getInstance() {
        return (AppPreferences.instance);
    }

    public void setFlashlight(boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_flashlight", value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public int getArmTimeMillis( ) {
            // The stored string is parsed as whole seconds: the default "15" gives 15000 ms, and a
            // non-numeric value throws NumberFormatException.
            int armTime = Integer.valueOf( PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_armtime", "15") );
            return armTime * 1000; // seconds to milliseconds
    }

    public int getChopperTime( ) {
        return Integer.valueOf( PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_choppertime", "5") );
    }
    
    /**
     * The value the progress bar is reset to. No preference sets it.
     */
    public int getDefaultProgress() {
        return 0;
    }

    public Boolean isFlashlightEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_flashlight", false);
    }
    
    public Boolean isLaserModeTwo() {
        // With the default "1", both this and isLaserModeThree return false.
        return Integer.valueOf( PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_laser", "1") ) == 2;
    }

    public Boolean isLaserModeThree() {
        return Integer.valueOf( PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_laser", "1") ) == 3;
    }

    public Boolean isUniformSample() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_uniformsample", true);
    }

    public Boolean isActivityLogEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_activitylog", true);
    }

    public Boolean isLocationTagging() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_locationtagging", true);
    }
}
