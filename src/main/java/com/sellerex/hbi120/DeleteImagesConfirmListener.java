/*
 * Dialog listener that passes the image list given at construction to the activity's deleteImages.
 * The which argument is ignored, so any button it is attached to deletes.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;

import java.util.ArrayList;

class DeleteImagesConfirmListener implements DialogInterface.OnClickListener {
    final CardViewImageActivity activity;
    final ArrayList images;

    DeleteImagesConfirmListener(CardViewImageActivity activity, ArrayList images) {
        this.activity = activity;
        this.images = images;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteImages(images);
    }
}
