/*
 * Stand-in for the SPI master interface of FTDI's D2xx driver, which is not served; see
 * com.ftdi.j2xx.D2xxManager.
 */
package com.ftdi.j2xx.interfaces;

public interface SpiMaster {

	int init(int ioLine, int clock, int cpol, int cpha, byte ssoMap);

	int reset();

	int singleReadWrite(byte[] readBuffer, byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction);

	int singleWrite(byte[] writeBuffer, int size, int[] sizeTransferred, boolean isEndTransaction);
}
