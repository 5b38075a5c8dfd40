/*
 * Stores the chosen list position in the activity's lastAddress field, where the register read and
 * write listeners use it as an index into addressValues.
 */
package com.sellerex.hbi120;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AddressSelectedListener implements AdapterView.OnItemSelectedListener {
	final FpgaDiagActivity activity;

	AddressSelectedListener(FpgaDiagActivity parent) {
		super();
		activity = parent;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		Log.d("addressList", "selected " + id + " position " + position);

		this.activity.lastAddress = Integer.valueOf(position);
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// lastAddress keeps its previous value here.
		Log.d("addressList", "nothing selected");
	}
}
