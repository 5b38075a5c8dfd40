package com.sellerex.hbi120;

import android.content.DialogInterface;

/**
 * Does nothing, but pressing the button still closes the dialog.
 */
class DialogOkClickListener implements DialogInterface.OnClickListener {

    final CreateUserFragment fragment;
    
    DialogOkClickListener(CreateUserFragment uf){
        fragment = uf;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {

    }
}
