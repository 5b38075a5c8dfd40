/*
 * Inflates a screen with a toolbar and four image views and keeps a reference to each view in a
 * field; it loads no images itself.
 */
package com.sellerex.hbi120;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

public class ParallelViewActivity extends AppCompatActivity {

	private ImageView firstImageView;
	private ImageView secondImageView;
	private ImageView thirdImageView;
	private ImageView fourthImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parallel_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new ParallelViewFabListener(this));
		// GONE rather than INVISIBLE frees the button's layout space and stops taps, so the
		// listener set above stays idle until the button is shown again.
		fab.setVisibility(View.GONE);

		firstImageView = (ImageView) findViewById(R.id.imageView1);
		secondImageView = (ImageView) findViewById(R.id.imageView2);
		thirdImageView = (ImageView) findViewById(R.id.imageView3);
		fourthImageView = (ImageView) findViewById(R.id.imageView4);
	}

}
