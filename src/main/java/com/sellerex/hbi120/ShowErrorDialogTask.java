/*
 * Builds and shows the collector's error alert on the UI thread when showErrorDialog runs on
 * another thread; it matches the dialog showErrorDialog builds directly.
 */
package com.sellerex.hbi120;

import android.app.AlertDialog;

class ShowErrorDialogTask implements Runnable {
    final ImageCollector owner;

    final String title;

    final String message;


    ShowErrorDialogTask(ImageCollector owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // The dialog uses the collector's activity as its context, so that activity must still be
        // shown when the task runs.
        AlertDialog messageBox = new AlertDialog.Builder(this.owner.activity).create();
        messageBox.setTitle(this.title);
        messageBox.setMessage(this.message);
        // Back and outside taps are ignored, so only the OK button closes it, through
        // DismissErrorListener.
        messageBox.setCancelable(false);
        messageBox.setButton(AlertDialog.BUTTON_NEUTRAL, this.owner.activity.getString(R.string.ok),
                new DismissErrorListener(this));
        messageBox.show();
    }
}
