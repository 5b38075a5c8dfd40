/*
 * Stand-in for com.ftdi.j2xx.ft4222.FT_4222_Gpio (obfuscated com.a.a.a.b); see com.a.a.b_2.
 * With no device open, every call reports FT4222_DEVICE_NOT_OPENED.
 */
package com.a.a.a;

public class b {

	public b(a_2 device) {
	}

	/** init with the direction of the four ports */
	public int a(int[] directions) {
		return a_2.DEVICE_NOT_OPENED;
	}

	/** write */
	public int a(int port, boolean value) {
		return a_2.DEVICE_NOT_OPENED;
	}
}
