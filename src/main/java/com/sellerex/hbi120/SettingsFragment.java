package com.sellerex.hbi120;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The preferences that AppPreferences reads, stored in the default SharedPreferences.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("pref_version").setSummary(NewSettingsActivity.versionName);
    }
}
