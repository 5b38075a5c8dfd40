/*
 * OK-button handler that runs the create-user fragment's validation and creation in submitNewUser
 * on each click.
 */
package com.sellerex.hbi120;

import android.view.View;

class SubmitUserClickListener implements View.OnClickListener {

    final CreateUserFragment fragment;
    
    SubmitUserClickListener(CreateUserFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        
        fragment.submitNewUser();
    }

}
