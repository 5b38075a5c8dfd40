package com.jalterex.femlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits once for the answer to the USB permission request, then starts the device.
 */
final class UsbPermissionReceiver extends BroadcastReceiver {
	final Runnable simRunnable;
	final Runnable hardwareRunnable;

	UsbPermissionReceiver(Runnable simRunnable, Runnable hardwareRunnable) {
		this.simRunnable = simRunnable;
		this.hardwareRunnable = hardwareRunnable;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		context.unregisterReceiver(this);
		FpgaLoader.startAsync(simRunnable, hardwareRunnable);
	}
}
