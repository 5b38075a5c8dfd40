package com.sellerex.hbi120;

/**
 * Carries one preview request to a worker thread. The values are final, fixed when the request is
 * created.
 */
class ImageUpdateTask implements Runnable {
    final ImageCollector owner;
    final int lines;

    final int pixelsPerLine;

    final int low;

    final int high;

    final int channel;


    ImageUpdateTask(ImageCollector owner,
                    int lines,
                    int channel,
                    int pixelsPerLine,
                    int low,
                    int high) {
        this.owner = owner;
        this.lines = lines;

        this.pixelsPerLine = pixelsPerLine;

        this.low = low;
        this.high = high;
        this.channel = channel;
    }

    @Override
    public void run() {
        this.owner.updateImage( this.owner.image,
                lines,
                pixelsPerLine,
                channel,
                low,
                high);
    }
}
