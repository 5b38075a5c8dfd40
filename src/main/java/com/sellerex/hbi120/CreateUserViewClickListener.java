/*
 * View click handler holding a CreateUserActivity; its onClick does nothing, so clicks on the
 * bound view have no effect.
 */
package com.sellerex.hbi120;

import android.view.View;

class CreateUserViewClickListener implements View.OnClickListener {

    final CreateUserActivity activity;
    
    CreateUserViewClickListener(CreateUserActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {

    }
}
