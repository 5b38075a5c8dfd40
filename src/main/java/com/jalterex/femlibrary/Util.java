package com.jalterex.femlibrary;

import java.io.FileWriter;

/**
 * Board GPIO 171 and 174, switched through sysfs, and the flags that the settings screen binds to
 * them.
 */
public class Util {
	public static boolean pin171Active = false;
	public static boolean pin171Latched = false;
	public static boolean pin174Active = false;

	public static void enableGpio171() {
		writeGpio(171, "1");
	}

	public static void disableGpio171() {
		writeGpio(171, "0");
	}

	public static void enableGpio174() {
		writeGpio(174, "1");
	}

	public static void disableGpio174() {
		writeGpio(174, "0");
	}

	private static void writeGpio(int gpio, String value) {
		try {
			FileWriter writer = new FileWriter("/sys/class/gpio/gpio" + gpio + "/value");
			writer.write(value);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
