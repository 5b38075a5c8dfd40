/*
 * Writes a crash report. On a click, the activity dumps the device log into a timestamped file
 * under the crash report directory and then closes. saveLogFile puts kernel, app and FPGA version
 * lines before the dump. It returns the directory on success or null when an I/O step throws.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jalterex.femlibrary.FemController;
import com.jalterex.utilslibrary.ArrayUtils;
import com.jalterex.utilslibrary.FileStructure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendLog extends Activity implements View.OnClickListener {

	private String saveLogFile() {
		String fullName = null;
		// The pattern includes seconds, so reports get distinct names unless two are written
		// within the same second.
		String fileName = new SimpleDateFormat("dd-MM-yyyy-hhmmss", Locale.US)
				.format(new Date()) + ".stacktrace";
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		PackageManager pm = this.getPackageManager();
		try {
			pm.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
		}
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = "Version not available.";
		}
		if (!model.startsWith(manufacturer)) {
			model = manufacturer + " " + model;
		}

		String directory = FileStructure.getCrashReportDirectory();
		File file = new File(directory + fileName);
		Process process = null;
		InputStreamReader reader = null;
		FileWriter writer = null;
		// logcat -d dumps the current buffer and exits, so the read loop below reaches end of
		// stream. Up to API 15, the filter keeps only MyApp, dalvikvm and System.err at verbose
		// and silences every other tag.
		String cmd = (Build.VERSION.SDK_INT <= 15) ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s"
				: "logcat -d -v time";
		int fpgaVersion = 0;
		FemController femDevice = FemController.getInstance();
		// Without a controller instance, the report records FPGA version 0.
		if (femDevice != null)			
			fpgaVersion = femDevice.getFpgaVersion();
		
		try {
			process = Runtime.getRuntime().exec(cmd);
			reader = new InputStreamReader(process.getInputStream());
			writer = new FileWriter(file);
			writer.write("Android version: " + ArrayUtils.getKernelVersion() + "\n");
			writer.write("App version: " + version + "\n");
			writer.write("Fpga version: " + fpgaVersion + "\n");
			
			char[] buffer = new char[10000];
			// Copies the log in chunks of up to 10000 chars until read returns -1 at end of
			// stream.
			do {
				int n = reader.read(buffer, 0, buffer.length);
				if (n == -1)
					break;
				writer.write(buffer, 0, n);
			} while (true);

			reader.close();
			writer.close();
			// The media scan broadcast makes the new file visible to apps that browse shared
			// storage.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			fullName = directory;
		} catch (IOException e) {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e1) {
				}
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
				}
			

			return null;
		}
		
		
		return fullName;
	}

	@Override
	public void onClick(View v) {
		saveLogFile();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stops a touch outside the window from finishing the activity.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_sendlog);
	}

}
