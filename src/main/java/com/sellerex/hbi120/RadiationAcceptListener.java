/*
 * The accept button on the radiation warning only calls openScanScreen on the activity that owns
 * it.
 */
package com.sellerex.hbi120;

import android.view.View;

class RadiationAcceptListener implements View.OnClickListener {

	final RadiationWarning activity;

	RadiationAcceptListener(RadiationWarning activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openScanScreen();
	}
}
