/*
 * Stand-in for the FTDI device handle com.ftdi.j2xx.FT_Device (obfuscated com.a.a.h); see b_2.
 * The stand-in driver opens no device, so a handle is never open.
 */
package com.a.a;

public class h {

	/** isOpen */
	public boolean c() {
		return false;
	}

	/** close */
	public void d() {
	}
}
