/*
 * Reads the register whose address addressValues holds at position lastAddress, and shows the
 * result.
 */
package com.sellerex.hbi120;

import android.view.View;

class ReadRegisterClickListener implements View.OnClickListener {
	final FpgaDiagActivity activity;

	// Reads the selected register and shows it in decimal and hex.
	@Override
	public void onClick(View view) {
		short value = this.activity.fpga
				.readRegister(((Integer) this.activity.addressValues
						.get(this.activity.lastAddress.intValue())).shortValue());

		// The short widens to int first, so -1 shows as "-1 (0xffffffff)".
		this.activity.readText.setText((int) value + " (0x"
				+ Integer.toHexString(value) + ")");
	}

	ReadRegisterClickListener(FpgaDiagActivity parent) {
		super();
		activity = parent;

	}
}
