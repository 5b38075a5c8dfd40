/*
 * Status flags, each a single bit from 1 (TRIGGER_1) to 256 (TUBE_READY); test a status word with
 * value & getBit().
 */
package com.jalterex.femlibrary;

enum TubeStatus {
	TUBE_READY((short) 256), TUBE_ENABLE((short) 128), HV_ENABLE((short) 64), SAFETY_LED_4((short) 32), SAFETY_LED_3(
		(short) 16), SAFETY_LED_2((short) 8), SAFETY_LED_1((short) 4), TRIGGER_2((short) 2), TRIGGER_1((short) 1);
	
	private short bit;
	
	private TubeStatus(short aBit) {
		bit = aBit;
	}
	
	public short getBit() {
		return bit;
	}
}
