package com.jalterex.femlibrary;

/**
 * Sends the FPGA image over SPI in one write and releases the SPI lock.
 */
class SpiWriteThread extends WriteThread {

	SpiWriteThread(FemController device, byte[] image, int length) {
		super(device, image, length);
	}
}
