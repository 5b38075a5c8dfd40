/*
 * Static chopper-wheel settings, filled from the chopperWheel XML section; each stays null until
 * that section supplies it.
 */
package com.jalterex.femlibrary;

public class ChopperWheelParams {

	public static Float slot1Slope = null;
	public static Float slot2Slope = null;
	public static Float slot3Slope = null;
	public static Float slot4Slope = null;
	public static Integer slot1Intercept = null;
	public static Integer slot2Intercept = null;
	public static Integer slot3Intercept = null;
	public static Integer slot4Intercept = null;
	public static Integer rpm = null;
}
