/*
 * Stand-in for com.ftdi.j2xx.ft4222.FT_4222_Device (obfuscated com.a.a.a.a); see com.a.a.b_2.
 * With no device open, every call reports FT4222_DEVICE_NOT_OPENED.
 */
package com.a.a.a;

import com.a.a.h;

public class a_2 {

	static final int DEVICE_NOT_OPENED = 3;

	public a_2(h device) {
	}

	/** init */
	public int a() {
		return DEVICE_NOT_OPENED;
	}

	/** setClock */
	public int a(byte clock) {
		return DEVICE_NOT_OPENED;
	}

	/** getSpiMasterDevice */
	public com.a.a.b.a_2 d() {
		return new c();
	}
}
