package com.jalterex.femlibrary;

/**
 * Sets the FPGA loading progress, run on the UI thread.
 */
final class ProgressUpdater implements Runnable {
	final int value;

	ProgressUpdater(int value) {
		this.value = value;
	}

	@Override
	public void run() {
		FpgaLoader.progressDialog.setProgress(value);
	}
}
