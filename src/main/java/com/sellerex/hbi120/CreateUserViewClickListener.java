package com.sellerex.hbi120;

import android.view.View;

/**
 * Keeps the activity reference, but clicks have no effect.
 */
class CreateUserViewClickListener implements View.OnClickListener {

    final CreateUserActivity activity;
    
    CreateUserViewClickListener(CreateUserActivity ca){
        activity = ca;
    }
    
    @Override
    public void onClick(View arg0) {

    }
}
