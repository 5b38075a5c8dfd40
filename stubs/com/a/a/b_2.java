/*
 * Stand-in for the FTDI D2xx Android driver (com.ftdi.j2xx.D2xxManager), which FemController calls
 * under its obfuscated name com.a.a.b. That driver is not served, and this machine has no FTDI
 * device: this stand-in has only the members the code calls and finds no device.
 */
package com.a.a;

import android.content.Context;

public class b_2 {

	private static b_2 instance;

	/** getInstance */
	public static b_2 a(Context context) throws e {
		if (instance == null) {
			instance = new b_2();
		}
		return instance;
	}

	/** setVIDPID */
	public boolean a(int vid, int pid) {
		return true;
	}

	/** createDeviceInfoList: the number of devices found, none here */
	public int b(Context context) {
		return 0;
	}

	/** getDeviceInfoList: fills the list with the devices found, none here */
	public int a(int numDevices, g[] list) {
		return 0;
	}

	/** openByIndex: there is no device to open */
	public h a(Context context, int index) {
		return null;
	}

	/** getLibraryVersion: there is no driver library */
	public static int a() {
		return 0;
	}
}
