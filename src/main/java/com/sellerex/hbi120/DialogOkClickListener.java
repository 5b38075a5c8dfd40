/*
 * OK-button handler for the create-user warning dialog; onClick does nothing, so pressing OK just
 * lets the dialog close.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class DialogOkClickListener implements DialogInterface.OnClickListener {

    final CreateUserFragment fragment;
    
    DialogOkClickListener(CreateUserFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
