/*
 * Stand-in for the FT4222 SPI master of FTDI's D2xx driver, which is not served; see
 * com.ftdi.j2xx.D2xxManager. With no device open, every call transfers nothing and reports
 * FT4222_DEVICE_NOT_OPENED.
 */
package com.ftdi.j2xx.ft4222;

import com.ftdi.j2xx.interfaces.SpiMaster;

public class FT_4222_Spi_Master implements SpiMaster {

	public int setDrivingStrength(int clkStrength, int ioStrength, int ssoStrength) {
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}

	public int init(int ioLine, int clock, int cpol, int cpha, byte ssoMap) {
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}

	public int reset() {
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}

	public int singleReadWrite(byte[] readBuffer, byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction) {
		sizeTransferred[0] = 0;
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}

	public int singleWrite(byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction) {
		sizeTransferred[0] = 0;
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}
}
