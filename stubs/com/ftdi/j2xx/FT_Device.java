/*
 * Stand-in for the device handle of FTDI's D2xx driver, which is not served; see D2xxManager.
 * The stand-in driver opens no device, so a handle is never open.
 */
package com.ftdi.j2xx;

public class FT_Device {

	public boolean isOpen() {
		return false;
	}

	public void close() {
	}
}
