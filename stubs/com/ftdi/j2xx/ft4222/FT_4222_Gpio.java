/*
 * Stand-in for the FT4222 GPIO of FTDI's D2xx driver, which is not served; see
 * com.ftdi.j2xx.D2xxManager. With no device open, every call reports FT4222_DEVICE_NOT_OPENED.
 */
package com.ftdi.j2xx.ft4222;

public class FT_4222_Gpio {

	public FT_4222_Gpio(FT_4222_Device device) {
	}

	/** takes the direction of the four ports */
	public int init(int[] directions) {
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}

	public int write(int port, boolean value) {
		return FT_4222_Device.FT4222_DEVICE_NOT_OPENED;
	}
}
