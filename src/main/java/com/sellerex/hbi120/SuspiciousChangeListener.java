/*
 * Checked-change handler on an image card's suspicious box. It saves the new state to the image
 * table as 1 or 0 for the adapter's session and item and the holder's image, and logs the change
 * with the session date, time and the image name shown on the card.
 */
package com.sellerex.hbi120;

import android.widget.CompoundButton;

class SuspiciousChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ImageViewHolder holder;
    final ImageListAdapter adapter;

    SuspiciousChangeListener(ImageListAdapter adapter, ImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every change of checked state, whether from a tap or from setChecked while the
        // listener is attached.
        if( isChecked ) {
            adapter.store.imageTable.updateImageSuspicious( adapter.sessionId, adapter.itemId, holder.imageId, 1 );
            // The image name comes from the card's name view as bindImage set it.
            ActivityLogger.getInstance().logSuspicious(adapter.dateText, adapter.timeText,
                    holder.nameView.getText().toString());
        } else {
            adapter.store.imageTable.updateImageSuspicious( adapter.sessionId, adapter.itemId, holder.imageId, 0 );
            ActivityLogger.getInstance().logRemoveSuspicious(adapter.dateText, adapter.timeText,
                    holder.nameView.getText().toString());
        }
    }
}
