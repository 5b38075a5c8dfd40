package com.sellerex.hbi120;

import android.view.View;

/**
 * The floating button is hidden, so clicks have no effect.
 */
class CreateUserFabClickListener implements View.OnClickListener {

    final CreateUserActivity activity;
    
    CreateUserFabClickListener(CreateUserActivity ca){
        activity = ca;
    }
    
    @Override
    public void onClick(View arg0) {

    }
}
