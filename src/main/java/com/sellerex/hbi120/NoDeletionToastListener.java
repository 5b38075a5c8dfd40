package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Action to show a toast message that no images were deleted when the final deletion dialog is canceled
 */
class NoDeletionToastListener implements DialogInterface.OnClickListener {

    final CardViewImageActivity activity;

    /**
     * Constructor
     * @param activity  the current activity
     */
    NoDeletionToastListener(CardViewImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity.context, activity.getString(R.string.no_images_were_deleted), Toast.LENGTH_SHORT).show();
    }
}
