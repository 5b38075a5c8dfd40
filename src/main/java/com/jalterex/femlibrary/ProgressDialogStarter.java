package com.jalterex.femlibrary;

import android.app.ProgressDialog;

/**
 * Shows the FPGA loading progress dialog, run on the UI thread.
 */
final class ProgressDialogStarter implements Runnable {

	@Override
	public void run() {
		FpgaLoader.progressDialog = new ProgressDialog(FpgaLoader.activity);
		FpgaLoader.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		FpgaLoader.progressDialog.show();
	}
}
