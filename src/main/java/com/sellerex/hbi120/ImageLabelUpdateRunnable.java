package com.sellerex.hbi120;

class ImageLabelUpdateRunnable implements Runnable {
    final ScanActivity activity;

    ImageLabelUpdateRunnable(ScanActivity parent) {
        activity = parent;
    }

    @Override
    public void run() {
        // Reserves the next image index for the labels, then advances it once all views show it.
        activity.imageIndex = activity.database.imageTable.getNextImageIndex();
        activity.imageNameText.setText("image" + activity.imageIndex);
        activity.statusText.setText(activity.sessionName + "  -  " + activity.itemName + "  [" + activity.imageIndex + "]");
        activity.itemNameText.setText(activity.itemName);
        activity.database.imageTable.incrementImageIndex();
    }
}
