package com.sellerex.hbi120;

import android.util.Log;

/**
 * Answers messages from the server channel. A last-image request is answered with the current
 * image's header string, or with "null" when no image exists. Any other message is logged and
 * acknowledged with "OK".
 */
class ServerMessageHandler implements MessageCallback {
    final ScanActivity activity;

    ServerMessageHandler(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void onMessage(String message) {
        // equals is called on the message, so message must not be null.
        if (message.equals("last-image-message")) {
            if (activity.currentImage != null) {
                String header;
                header = activity.currentImage.toHeaderString();
                Log.d("serverMessageHandler", "msg length " + header.length());
                activity.replyChannel.sendResponse(header, true);
            } else {
                Log.d("serverMessageHandler", "null image, take a reading!");
                activity.replyChannel.sendResponse("null", true);
            }
        } else {
            Log.d("serverMessageHandler", message);
            activity.replyChannel.sendResponse("OK", true);
        }
    }
}
