/*
 * Shows a warning screen whose accept and decline buttons get listeners built with this activity,
 * and offers openScanScreen to move on to ScanActivity.
 */
package com.sellerex.hbi120;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

public class RadiationWarning extends AppCompatActivity {

	Button acceptButton;
	Button declineButton;

	void openScanScreen() {
		Intent scanIntent = new Intent(this, ScanActivity.class);
		startActivity(scanIntent);
		// Finishing after starting ScanActivity drops the warning from the back stack, so Back
		// from the scan screen does not return here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radiation_warning);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		acceptButton = (Button) findViewById(R.id.accept);
		declineButton = (Button) findViewById(R.id.decline);

		acceptButton.setOnClickListener(new RadiationAcceptListener(RadiationWarning.this));

		declineButton.setOnClickListener(new RadiationExitListener(RadiationWarning.this));

	}

}
