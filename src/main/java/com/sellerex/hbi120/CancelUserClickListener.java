/*
 * Cancel-button handler that sends an empty action and parameter to the fragment's host;
 * UserAdminNavigationDrawer responds by finishing itself.
 */
package com.sellerex.hbi120;

import android.view.View;

class CancelUserClickListener implements View.OnClickListener {

    final CreateUserFragment fragment;
    
    CancelUserClickListener(CreateUserFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        
        fragment.notifyInteraction("", "");
    }
}
