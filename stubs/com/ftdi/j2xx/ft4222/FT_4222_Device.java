/*
 * Stand-in for the FT4222 device of FTDI's D2xx driver, which is not served; see
 * com.ftdi.j2xx.D2xxManager. With no device open, every call reports FT4222_DEVICE_NOT_OPENED.
 */
package com.ftdi.j2xx.ft4222;

import com.ftdi.j2xx.FT_Device;
import com.ftdi.j2xx.interfaces.SpiMaster;

public class FT_4222_Device {

	static final int FT4222_DEVICE_NOT_OPENED = 3;

	public FT_4222_Device(FT_Device device) {
	}

	public int init() {
		return FT4222_DEVICE_NOT_OPENED;
	}

	public int setClock(byte clock) {
		return FT4222_DEVICE_NOT_OPENED;
	}

	public SpiMaster getSpiMasterDevice() {
		return new FT_4222_Spi_Master();
	}
}
