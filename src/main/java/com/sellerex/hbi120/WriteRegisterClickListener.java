package com.sellerex.hbi120;

import android.view.View;

class WriteRegisterClickListener implements View.OnClickListener {
	final FpgaDiagActivity activity;

	// Writes the entered value to the selected register.
	@Override
	public void onClick(View view) {
		String text = this.activity.writeText.getText().toString();

		// The input is parsed as decimal, and empty or non-numeric text writes nothing. It is then
		// cut to 16 bits: 65535 writes -1 (0xFFFF) and 65536 writes 0.
		short value;
		try {
			value = Integer.valueOf(text).shortValue();
		} catch (NumberFormatException e) {
			return;
		}
		this.activity.fpga.writeRegister(((Integer) this.activity.addressValues
				.get(this.activity.lastAddress.intValue())).shortValue(), value);
	}

	WriteRegisterClickListener(FpgaDiagActivity parent) {
		super();
		activity = parent;
	
	}
}
