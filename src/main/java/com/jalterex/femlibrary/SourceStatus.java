/*
 * Status flags, each a distinct single bit from 1 to 64; test a status word with value & getBit().
 */
package com.jalterex.femlibrary;

enum SourceStatus {
	SOURCE_WDG((short) 64), OUTPUT_FIFOB_UNDERFLOW((short) 32), OUTPUT_FIFOB_OVERFLOW((short) 16), OUTPUT_FIFOA_UNDERFLOW(
		(short) 8), OUTPUT_FIFOA_OVERFLOW((short) 4), RASTER_TIMING_2((short) 2), RASTER_TIMING_1((short) 1);
	
	private short bit;
	
	private SourceStatus(short aBit) {
		bit = aBit;
	}
	
	public short getBit() {
		return bit;
	}
}
