/*
 * Runs FpgaLoader.loadFpga on a background thread and stores its result in FpgaLoader.succeeded.
 * Back on the UI thread, it runs the simulation runnable or the hardware runnable according to the
 * controller's simulated flag, then logs the outcome.
 */
package com.jalterex.femlibrary;

import android.os.AsyncTask;
import android.util.Log;

final class UsbStartTask extends AsyncTask<Void, Void, Void>{
	final Runnable simRunnable;
	final Runnable hardwareRunnable;
	
	UsbStartTask(Runnable simRunnable, Runnable hardwareRunnable) {
		this.simRunnable = simRunnable;
		this.hardwareRunnable = hardwareRunnable;
	}

	protected Void loadInBackground(Void... v) {
		FpgaLoader.succeeded = FpgaLoader.loadFpga();
		return null;
	}

	protected void onLoaded(Void result) {
		// The choice depends only on simulated, not on succeeded, so the hardware runnable also
		// runs after a failed load.
		if (FemController.getInstance().simulated) {
			simRunnable.run();
			Log.d("startUsbDevice", "sim mode");
		}
		else {
			hardwareRunnable.run();
		}
		if (FpgaLoader.succeeded) {
			Log.d("startUsbDevice", "success");
		}
		else {
			Log.d("startUsbDevice", "failed");
		}    
	} // onLoaded

	@Override
	protected Void doInBackground(Void... arg0) {
		return loadInBackground(arg0);
	}

	@Override
	protected void onPostExecute(Void result) {
	    onLoaded(result);
	}
}
