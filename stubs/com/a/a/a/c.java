/*
 * Stand-in for com.ftdi.j2xx.ft4222.FT_4222_Spi_Master (obfuscated com.a.a.a.c); see com.a.a.b_2.
 * With no device open, every call transfers nothing and reports FT4222_DEVICE_NOT_OPENED.
 */
package com.a.a.a;

public class c implements com.a.a.b.a_2 {

	/** setDrivingStrength */
	public int a(int clkStrength, int ioStrength, int ssoStrength) {
		return a_2.DEVICE_NOT_OPENED;
	}

	/** init */
	public int a(int ioLine, int clock, int cpol, int cpha, byte ssoMap) {
		return a_2.DEVICE_NOT_OPENED;
	}

	/** reset */
	public int a() {
		return a_2.DEVICE_NOT_OPENED;
	}

	/** singleReadWrite */
	public int a(byte[] readBuffer, byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction) {
		sizeTransferred[0] = 0;
		return a_2.DEVICE_NOT_OPENED;
	}

	/** singleReadWrite */
	public int transfer(byte[] readBuffer, byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction) {
		return a(readBuffer, writeBuffer, size, sizeTransferred, isEndTransaction);
	}

	/** singleWrite */
	public int write(byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction) {
		sizeTransferred[0] = 0;
		return a_2.DEVICE_NOT_OPENED;
	}
}
