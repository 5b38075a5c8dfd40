/*
 * Static detector channel voltages, set from the detector XML section, defaulting to zero.
 */
package com.jalterex.femlibrary;

public class DetectorParams {

	public static float chanAVoltage = 0;
	public static float chanBVoltage = 0;

}
