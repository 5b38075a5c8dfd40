/*
 * Performs one command-and-payload exchange with the FPGA on a maximum-priority thread, writes the
 * reply back into the caller's data array and FemController.fifoDepth, then releases the shared
 * SemaphoreLock permit to signal completion.
 */
package com.jalterex.femlibrary;

class ReadChunkThread extends Thread {
		final FemController device;
		short command;
		short [] data;
		boolean hasData;
		int length;
		
		ReadChunkThread(FemController device, short command, short [] data, boolean hasData, int length) {
			this.device = device;
			this.command = command;
            this.data = data;
            this.hasData = hasData;
            // length arrives in 16-bit words and is stored in bytes: 100 words become 200 bytes.
            this.length = length * Short.SIZE / 8;
		}
     
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);            
            int [] bytesRead = new int[1];
            byte[] buffer = new byte[length + 6];
            byte[] toDevice = new byte[length + 6];
            // The command goes big-endian into bytes 0 and 1. Setting bit 0 of its low byte marks
            // that payload words follow from byte 2.
            toDevice[1] = (byte) (command & 0xff);
            toDevice[0] = (byte) (command >> 8);
            
            if (hasData) {
            	toDevice[1] = (byte) (toDevice[1] | 1);
            	for (int i = 0; i < length / 2; ++i) {
            		toDevice[i * 2 + 2] = (byte) (data[i] >> 8);
            		toDevice[i * 2 + 3] = (byte) (data[i] & 0xff);
            	}
            }
            // length + 4 bytes are exchanged. The reply holds the FIFO depth in bytes 2 and 3 and
            // the words from byte 4 onward. For 2 words that is 8 bytes, with words at bytes 4 to
            // 5 and 6 to 7.
            device.fpgaChannel.singleReadWrite(buffer, toDevice, length + 4, bytesRead, true);
            device.fifoDepth = device.combineBytes(buffer[2], buffer[3]);
            for (int i = 0; i < length / 2; ++i) {
                data[i] = device.combineBytes(buffer[i * 2 + 4], buffer[i * 2 + 5]);
            }
        	
        	SemaphoreLock.getInstance().release();
        }

	}
