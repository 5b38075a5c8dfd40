package com.sellerex.hbi120;

import android.view.View;

/**
 * All validation happens in submitNewUser.
 */
class SubmitUserClickListener implements View.OnClickListener {

    final CreateUserFragment fragment;
    
    SubmitUserClickListener(CreateUserFragment uf){
        fragment = uf;
    }

    @Override
    public void onClick(View arg0) {
        
        fragment.submitNewUser();
    }

}
