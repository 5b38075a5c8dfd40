/*
 * Carries the line count, raster index, pixels per line and display range fixed in consumeRaster
 * to a background thread, where it calls updateImage.
 */
package com.sellerex.hbi120;

class ImageUpdateTask implements Runnable {
    final ImageCollector owner;
    final int lines;

    final int pixelsPerLine;

    final int low;

    final int high;

    final int rasterIndex;


    /**
     * rasterIndex comes second here but fourth in updateImage.
     */
    ImageUpdateTask(ImageCollector owner,
                    int lines,
                    int rasterIndex,
                    int pixelsPerLine,
                    int low,
                    int high) {
        this.owner = owner;
        this.lines = lines;

        this.pixelsPerLine = pixelsPerLine;

        this.low = low;
        this.high = high;
        this.rasterIndex = rasterIndex;
    }

    @Override
    public void run() {
        // The image is read from the collector when the thread runs; the other values were fixed
        // when the task was built.
        this.owner.updateImage( this.owner.image,
                lines,
                pixelsPerLine,
                rasterIndex,
                low,
                high);
    }
}
