package com.sellerex.hbi120;

import android.view.View;

/**
 * Listener of the hidden floating action button; clicks have no effect.
 */
class UserSettingsFabListener implements View.OnClickListener {
    final UserSettingsActivity activity;

    UserSettingsFabListener(UserSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
