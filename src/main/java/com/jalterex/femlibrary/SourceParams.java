/*
 * Static source settings from the source XML section; voltages and currents default to 0, other
 * values to null.
 */
package com.jalterex.femlibrary;

public class SourceParams {       

	public static String manufacturer = null;
	public static String serialNumber = null;
	public static float maxVoltage = 0;
	public static float maxCurrent = 0;
	public static float minVoltage = 0;
	public static float minCurrent = 0;
	public static Integer systemCheckSeconds = null;
	public static Integer systemCheckRunTimeSeconds = null;
	public static Integer systemCheckTargetVersion = null;

}
