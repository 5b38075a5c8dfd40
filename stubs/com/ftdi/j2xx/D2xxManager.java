/*
 * Stand-in for FTDI's D2xx Android driver (com.ftdi.j2xx), through which FemController reaches
 * the detector board over USB. That driver is not served, and this machine has no FTDI device:
 * the stand-in has only the members the code calls and finds no device.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.io.IOException;

public class D2xxManager {

	private static D2xxManager instance;

	public static class D2xxException extends IOException {
	}

	public static class FtDeviceInfoListNode {

		public int flags;

		/** chip type */
		public int type;
	}

	public static D2xxManager getInstance(Context context) throws D2xxException {
		if (instance == null) {
			instance = new D2xxManager();
		}
		return instance;
	}

	public boolean setVIDPID(int vid, int pid) {
		return true;
	}

	/** the number of devices found, none here */
	public int createDeviceInfoList(Context context) {
		return 0;
	}

	/** fills the list with the devices found, none here */
	public int getDeviceInfoList(int numDevices, FtDeviceInfoListNode[] list) {
		return 0;
	}

	/** there is no device to open */
	public FT_Device openByIndex(Context context, int index) {
		return null;
	}

	/** there is no driver library */
	public static int getLibraryVersion() {
		return 0;
	}
}
