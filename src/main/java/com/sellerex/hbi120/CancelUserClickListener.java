package com.sellerex.hbi120;

import android.view.View;

/**
 * Sends empty arguments. The drawer host finishes on any interaction.
 */
class CancelUserClickListener implements View.OnClickListener {

    final CreateUserFragment fragment;
    
    CancelUserClickListener(CreateUserFragment uf){
        fragment = uf;
    }

    @Override
    public void onClick(View arg0) {
        
        fragment.notifyInteraction("", "");
    }
}
