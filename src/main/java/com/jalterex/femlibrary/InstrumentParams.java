/*
 * Static top-level instrument settings with defaults; the XML loader overwrites whichever ones it
 * finds.
 */
package com.jalterex.femlibrary;

public class InstrumentParams {

	public static String serialNumber = null;
	public static Boolean oneHandedOperation = false;
	public static Integer scanHardStopSeconds = 30;
}
