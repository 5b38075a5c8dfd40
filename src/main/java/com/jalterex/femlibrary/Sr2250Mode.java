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
	private final int averagerControl;
	private final int decimatorGain;
	private final int adcDivisor;
	private final int chopperRpm;

	Sr2250Mode(int rasterWidth, int averagerControl, int decimatorGain, int adcDivisor, int chopperRpm) {
		this.rasterWidth = rasterWidth;
		this.averagerControl = averagerControl;
		this.decimatorGain = decimatorGain;
		this.adcDivisor = adcDivisor;
		this.chopperRpm = chopperRpm;
	}

	public int getRasterWidth() {
		return rasterWidth;
	}

	public int getAveragerControl() {
		return averagerControl;
	}

	public int getDecimatorGain() {
		return decimatorGain;
	}

	public int getAdcDivisor() {
		return adcDivisor;
	}

	public int getChopperRpm() {
		return chopperRpm;
	}

	public static int rasterWidthByOrdinal(int ordinal) {
		return values()[ordinal].getRasterWidth();
	}

	public static int averagerControlByOrdinal(int ordinal) {
		return values()[ordinal].getAveragerControl();
	}

	public static int decimatorGainByOrdinal(int ordinal) {
		return values()[ordinal].getDecimatorGain();
	}

	public static int adcDivisorByOrdinal(int ordinal) {
		return values()[ordinal].getAdcDivisor();
	}

	public static int chopperRpmByOrdinal(int ordinal) {
		return values()[ordinal].getChopperRpm();
	}
}
