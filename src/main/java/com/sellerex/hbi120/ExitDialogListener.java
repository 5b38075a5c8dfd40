/*
 * Closes the given activity when a dialog button wired to this listener is pressed.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

/**
 * Dialog listener that finishes the activity's exit process
 */
class ExitDialogListener implements  DialogInterface.OnClickListener{

    final ViewImageActivity activity;

    ExitDialogListener(ViewImageActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index in which is ignored, so any button wired here finishes the activity.
        activity.finish();
    }
}
