/*
 * Dialog button handler holding a CreateUserActivity; its onClick does nothing, so a click has
 * only the dialog's default effect.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

class CreateUserDialogClickListener implements DialogInterface.OnClickListener{

    final CreateUserActivity activity;
    
    CreateUserDialogClickListener(CreateUserActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        
    }
}
