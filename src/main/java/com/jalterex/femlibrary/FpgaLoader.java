/*
 * Brings up the USB instrument and its FPGA. startUsbDevice either asks for permission on a fixed
 * device node, after which a receiver carries on, or calls startAsync at once. startAsync runs
 * loadFpga on a background task. loadFpga configures a FemController from the SR2250_300 mode and
 * the static parameter classes. Unless the controller is simulated, it then loads the FPGA
 * bitstream, writes four normalization tables and enables high voltage. Progress is shown through
 * UI-thread calls on the activity stored by startUsbDevice, so startUsbDevice must run first.
 */
package com.jalterex.femlibrary;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.jalterex.utilslibrary.ArrayUtils;
import com.jalterex.utilslibrary.FileStructure;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FpgaLoader {
	/**
	 * Result of the last loadFpga; written on the background thread by UsbStartTask and null until
	 * the first run.
	 */
	public static Boolean succeeded;
	static ProgressDialog progressDialog = null;
	static Activity activity = null;
	static String rootPath;	
	
		
	/**
	 * Returns true whenever configure completes without interruption, even when
	 * getDeviceInformation reports failure, because that case is only logged.
	 */
	private static Boolean initFemController(FemController device) {
		Boolean outcome = false;
		try {
			if (!device.getDeviceInformation()) {
					if (ArrayUtils.isEnabled()) {
					Log.d("loadFtdi", "failed loading FTDI");
					}
			}
			
			// Voltages and rpm come from the static parameter classes, so the XML parameter loader
			// must have run before this point.
			device.configure(Sr2250Mode.SR2250_300.getRasterWidth(),
					Sr2250Mode.SR2250_300.getAveragerControl(), Sr2250Mode.SR2250_300.getDecimatorGain(),
					Sr2250Mode.SR2250_300.getAdcDivisor(), Sr2250Mode.SR2250_300.getChopperRpm(),
					DetectorParams.chanAVoltage,DetectorParams.chanBVoltage,
					ChopperWheelParams.rpm, SourceParams.minVoltage, SourceParams.maxVoltage,FileStructure.getConfigurationDirectory());		
			outcome = true;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return outcome;
	} 
	
	/**
	 * Progress and dialog changes are posted to the UI thread because loadFpga runs on a
	 * background thread.
	 */
	private static void setProgress(int aValue) {
		activity.runOnUiThread(new ProgressUpdater(aValue));
	}
	
	public static void startUsbDevice(Activity anActivity, Runnable simRunnable, 
			Runnable hardwareRunnable, String aRootPath) {
		activity = anActivity;
		rootPath = aRootPath;
		UsbManager usbmanager = (UsbManager)activity.getSystemService(activity.USB_SERVICE);
		HashMap<String, UsbDevice> devicelist = usbmanager.getDeviceList();
		// Permission is requested only when the device node exists and is not yet permitted; the
		// receiver is registered for the same action the PendingIntent broadcasts, and it takes
		// over the two runnables.
		if ((new File("/dev/bus/usb/001/002").exists()) &&
				!usbmanager.hasPermission(devicelist.get("/dev/bus/usb/001/002"))) {
			UsbPermissionReceiver mUsbReceiver = new UsbPermissionReceiver(simRunnable, hardwareRunnable);
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(activity, 0, 
					new Intent("com.android.example.USB_PERMISSION"), 0);		
			IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
			activity.registerReceiver(mUsbReceiver, filter);
			usbmanager.requestPermission(devicelist.get("/dev/bus/usb/001/002"), mPermissionIntent);
		}
		else {
			startAsync(simRunnable, hardwareRunnable);
		}
	}
	
	static void startAsync(Runnable simRunnable, Runnable hardwareRunnable) {
		new UsbStartTask(simRunnable, hardwareRunnable).execute();
	}

	/**
	 * Each normal return dismisses the progress dialog. A hhbx1.bit file in the configuration
	 * directory takes precedence over the copy bundled in assets.
	 */
	static boolean loadFpga() {
		boolean outcome = false;
		FileInputStream fp = null;
		byte[] buf = null;
		int read = 0;
		String removableFileName = FileStructure.getConfigurationDirectory() + "hhbx1.bit";
		File removable = new File(removableFileName);
		
		showProgressDialog();
		FemController device =  new FemController(activity);
		boolean detectOutcome = initFemController(device);
		// Simulation is tested before detectOutcome, so a simulated controller counts as success
		// with no hardware present.
		if (device.simulated) {
		    hideProgressDialog();
		    outcome = true;
		}
		else if (!detectOutcome) {
			Log.e("Failure", "Failed loading FTDI");
		    hideProgressDialog();
		}
		else {
			setProgress(10);
			if (!removable.exists()) {
				Log.d("loadFpga", "loading fpga image from assets area");
				AssetManager assets = activity.getAssets();			
				try {
					InputStream is = assets.open("hhbx1.bit");
					read = is.available();
					buf = new byte[read];
					is.read(buf);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				Log.d("loadFpga", "loading fpga image from " + removableFileName);
				int size = (int) removable.length();
				buf = new byte[size];
		
				try {
					fp = new FileInputStream(removable);
					read = fp.read(buf);
					fp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the file read returns fewer bytes than the file length, loading stops before
				// anything is sent to the device.
				if (read != size) {
					Log.e("loadFpga", "Fpga image read failed to match expected size, expected "
							+ size + ", read " + read);
					hideProgressDialog();
					return outcome;
				}
			}
			setProgress(30);
			// Tables and high voltage follow only an accepted image; progress runs 30, 50, then 70
			// to 90 inside loadNormalizationTables, then 100.
			if (device.loadFpgaImage(buf, read)) {
				setProgress(50);
				loadNormalizationTables();
				setProgress(100);
				device.enableHv();
				outcome = true;
				hideProgressDialog();
			}
			else {
				hideProgressDialog();
			}
		}
		return outcome;
	}
	
	/**
	 * Writes four 512-entry rolloff tables to blocks at 0x1000, 0x1400, 0x1800 and 0x1c00, each
	 * 0x400 past the previous one, then turns on autoRange. The controller is reached through
	 * FemController.getInstance().
	 */
	private static void loadNormalizationTables() {
		FemController femController = FemController.getInstance();
		femController.loadNormTable((short)0x1000, femController.readRolloffTable("rolloff_1.data", 512), 512);
		setProgress(70);
		Log.d("loadNormalizationTables", "table 1 loaded");
		femController.loadNormTable((short)0x1400, femController.readRolloffTable("rolloff_2.data", 512), 512);
		setProgress(80);
		Log.d("loadNormalizationTables", "table 2 loaded");
		femController.loadNormTable((short)0x1800, femController.readRolloffTable("rolloff_3.data", 512), 512);
		setProgress(90);
		Log.d("loadNormalizationTables", "table 3 loaded");
		femController.loadNormTable((short)0x1c00, femController.readRolloffTable("rolloff_4.data", 512), 512);
		Log.d("loadNormalizationTables", "table 4 loaded");
		
		femController.autoRange = true;
	}
	
	private static void showProgressDialog() {
		activity.runOnUiThread(new ProgressDialogStarter());
	}
	
	private static void hideProgressDialog() {
		activity.runOnUiThread(new ProgressDismisser());
	}
	
}
