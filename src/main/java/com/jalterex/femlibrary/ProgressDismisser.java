package com.jalterex.femlibrary;

/**
 * Closes the FPGA loading progress dialog, run on the UI thread.
 */
final class ProgressDismisser implements Runnable {

	@Override
	public void run() {
		FpgaLoader.progressDialog.dismiss();
	}
}
