package com.jalterex.femlibrary;

/**
 * Acquisition modes, passed in this order as the first five values of FemController.configure:
 * pixels per raster, averager control, decimator gain, ADC divisor and chopper rpm. A settings
 * spinner position is the ordinal.
 */
public enum Sr2250Mode {
	// 2250 rpm gives a raster every 6666 us (FemController.rpmToPeriod). The ADC runs at
	// 100 MHz / 50 / 2 = 1 MHz, so averaging 22 samples per pixel fills 300 pixels in one raster.
	SR2250_300(300, 22, 1, 50, 2250);

	private final int rasterWidth;
	private final int framesPerSecond;
	private final int transferSize;
	private final int channelCount;
	private final int rowsPerFrame;

	Sr2250Mode(int rasterWidth, int framesPerSecond, int transferSize, int channelCount, int rowsPerFrame) {
		this.rasterWidth = rasterWidth;
		this.framesPerSecond = framesPerSecond;
		this.transferSize = transferSize;
		this.channelCount = channelCount;
		this.rowsPerFrame = rowsPerFrame;
	}

	public int getRasterWidth() {
		return rasterWidth;
	}

	public int getFramesPerSecond() {
		return framesPerSecond;
	}

	public int getTransferSize() {
		return transferSize;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public int getRowsPerFrame() {
		return rowsPerFrame;
	}

	public static int rasterWidthByOrdinal(int ordinal) {
		return values()[ordinal].getRasterWidth();
	}

	public static int framesPerSecondByOrdinal(int ordinal) {
		return values()[ordinal].getFramesPerSecond();
	}

	public static int transferSizeByOrdinal(int ordinal) {
		return values()[ordinal].getTransferSize();
	}

	public static int channelCountByOrdinal(int ordinal) {
		return values()[ordinal].getChannelCount();
	}

	public static int rowsPerFrameByOrdinal(int ordinal) {
		return values()[ordinal].getRowsPerFrame();
	}
}
