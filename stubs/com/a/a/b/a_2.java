/*
 * Stand-in for the interface com.ftdi.j2xx.interfaces.SpiMaster (obfuscated com.a.a.b.a); see
 * com.a.a.b_2. The code calls singleReadWrite both as a and as transfer, and singleWrite as write.
 */
package com.a.a.b;

public interface a_2 {

	/** init */
	int a(int ioLine, int clock, int cpol, int cpha, byte ssoMap);

	/** reset */
	int a();

	/** singleReadWrite */
	int a(byte[] readBuffer, byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction);

	/** singleReadWrite */
	int transfer(byte[] readBuffer, byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction);

	/** singleWrite */
	int write(byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction);
}
