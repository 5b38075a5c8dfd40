/*
 * Sends length bytes of buffer to the FPGA channel in one write on a maximum-priority thread, then
 * releases the shared SemaphoreLock permit.
 */
package com.jalterex.femlibrary;

class WriteThread extends Thread {
		final FemController device;
		byte[] buffer;
		int length;
		
		WriteThread(FemController device, byte[] buffer, int length) {
			this.device = device;
			this.buffer = buffer;
			this.length = length;
		}
     
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);            
            int [] bytesWritten = new int[1];
            device.fpgaChannel.singleWrite(buffer, length, bytesWritten, true);
        	SemaphoreLock.getInstance().release();
        }
	}
