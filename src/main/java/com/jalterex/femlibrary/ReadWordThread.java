/*
 * Single-word exchange over a fixed 4-byte frame. It sends the big-endian command and, when
 * hasData is set, one word with bit 0 of the command's low byte raised. It then reads the reply
 * word into data[0] and releases the shared SemaphoreLock.
 */
package com.jalterex.femlibrary;

class ReadWordThread extends Thread {
		final FemController device;
		short command;
		short [] data;
		boolean hasData;
		short length = 4;
		
		ReadWordThread(FemController device, short command, short [] data, boolean hasData) {
			this.device = device;
			this.command = command;
            this.data = data;
            this.hasData = hasData;
		}
     
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);            
            int [] bytesRead = new int[1];
            byte[] buffer = new byte[length];
            byte[] toDevice = new byte[length];
            toDevice[1] = (byte) (command & 0xff);
            toDevice[0] = (byte) (command >> 8);
            
            if (hasData) {
            	toDevice[1] = (byte) (toDevice[1] | 1);
            	toDevice[2] = (byte) (data[0] >> 8);
            	toDevice[3] = (byte) (data[0] & 0xff);
            }
            device.fpgaChannel.singleReadWrite(buffer, toDevice, length, bytesRead, true);
            // data[0] is overwritten even for a pure read, so callers must pass an array holding
            // at least one element.
            data[0] = device.combineBytes(buffer[2], buffer[3]);
        	SemaphoreLock.getInstance().release();
        }
	}
