package com.sellerex.hbi120;

import android.view.View;

/**
 * The floating button is hidden, so clicks have no effect.
 */
class DrawerFabClickListener implements View.OnClickListener {

    final UserAdminNavigationDrawer activity;
    
    DrawerFabClickListener(UserAdminNavigationDrawer activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {

    }
}
