/*
 * Confirm button of the name dialog, shared by the session and item name buttons; the button it
 * was built with selects the branch. A new session name starts a session, resets the item counter
 * and adds a default item. A new item name adds that item. In both cases the image index restarts
 * and ResetSessionRunnable clears the scan views. An empty entry, or a name that already exists,
 * only clears the field.
 */
package com.sellerex.hbi120;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageButton;

class NameInputDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;
    final EditText input;
    final ImageButton button;

    NameInputDialogListener(ScanActivity parent, EditText input, ImageButton button) {
        activity = parent;
        this.input = input;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean entryExists = false;
        String name = input.getText().toString();

        if (!name.isEmpty()) {
            // The buttons are compared by reference, so this listener must be built with the
            // activity's own button instance.
            if (button == activity.sessionNameButton) {
                entryExists = activity.sessionExists(name);
                if (!entryExists) {
                    if (button == activity.sessionNameButton) {
                        // handles the session name
                        activity.sessionName = name;

                        activity.initSession(name);
                        activity.database.imageTable.resetItemIndex();
                        // getNextItemIndex is read after resetItemIndex, so the default item gets
                        // the first index of the new session. It is read again for addItem, so the
                        // label and the stored name match only if the read does not advance the
                        // counter.
                        activity.itemName = "Item" + activity.database.imageTable.getNextItemIndex();
                        activity.statusText.setText(activity.sessionName + "  -  " + activity.itemName + "  [-]");
                        activity.itemNameText.setText(activity.itemName);
                        activity.addItem("Item" + activity.database.imageTable.getNextItemIndex(), false);

                        // The image index restarts after naming, in both the session and item branches.
                        activity.database.imageTable.resetImageIndex();
                    }
                }
            } else if (button == activity.itemNameButton) {
                // Item names are checked with itemExists, and session names with sessionExists.
                entryExists = activity.itemExists(name);

                if (!entryExists) {
                    activity.itemName = name;
                    activity.addItem(name, true);
                    activity.database.imageTable.resetImageIndex();
                }
            }

            // Focus is cleared for every non-empty entry, including a name that already exists.
            button.clearFocus();

            // runOnUiThread is used because ResetSessionRunnable touches views.
            if (!entryExists) {
                /** update UI state */
                activity.runOnUiThread(new ResetSessionRunnable(this));
            }
        }

        // The field is cleared in every case, including an empty or duplicate entry.
        activity.clearInput(input);
    }
}
