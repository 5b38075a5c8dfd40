package com.sellerex.hbi120;

import android.view.View;

/**
 * Decline leaves the warning without opening the scan screen.
 */
class RadiationExitListener implements View.OnClickListener {

	final RadiationWarning activity;

	RadiationExitListener(RadiationWarning activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
