/*
 * Pages through the images of one session item, one at a time, in the order loadImageFilenames put
 * them into the map. onCreate reads the ids from the intent and fills the map. If the map is
 * non-empty, it shows the last image and wires both navigation buttons to listeners built with
 * this activity. showCurrentImage wraps currentIndex into range, finds the entry at that position
 * and puts its name in the title. It then starts a load task for the entry's .tiff file and hands
 * it the spinner dialog.
 */
package com.sellerex.hbi120;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.AlertUtils;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.HBIMath;
import com.jalterex.utilslibrary.ImageTouchListener;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReviewImagesActivity extends AppCompatActivity {

	ImageView reviewImageView;

	private Button leftNavButton;
	private Button rightNavButton;
	private FrameLayout imageFrame;
	private String title;
	
	private long sessionId = 0;
	private long itemId = 0;
	private long imageId = 0;

	private DatabaseHelper imageStore = null;
	/**
	 * Filled by loadImageFilenames, with keys read back as Integer image ids. Insertion order is
	 * kept, so a position index always maps to the same entry.
	 */
	private Map imageFileNames = new LinkedHashMap();
	private int imageCount = 0;

	/**
	 * Position in the map's insertion order, not an image id; a value outside 0..imageCount-1 is
	 * wrapped to the opposite end by showCurrentImage rather than rejected.
	 */
	int currentIndex = 0;

	private HBIMath hbiMath = new HBIMath();

	/**
	 * Converts an image to a bitmap with the given low and high levels. When the uniform-sample
	 * preference is set, it first resamples the pixels through hbiMath, set up for this image's
	 * pixels-per-raster.
	 */
	final Bitmap decodeImage(Image image, int low,
			int high) {

		AppPreferences prefs;
		Bitmap result = null;

		prefs = AppPreferences.getInstance();

		if (prefs.isUniformSample()) {
			hbiMath.initResampleUniformSpeed(image.getPixelsPerRaster());
			result = image.toBitmap(hbiMath.resampleData(image.pixels),
					image.getRastersPerImage(), low, high);
		} else {
			result = image.toBitmap(image.pixels,
					image.getRastersPerImage(), low, high);
		}

		return result;
	}
	
	/**
	 * Builds "<title> - <text>" from the title captured in onCreate and applies it through
	 * runOnUiThread, so it can be called from any thread.
	 */
	private void showStatus(String text) {
		String title = this.title + " - " + text;
		runOnUiThread(new SetTitleRunnable(this, title));
	}

	final void showCurrentImage() {
		// With 3 images, index -1 becomes 2 and index 3 becomes 0; a larger jump such as 7 also
		// becomes 0.
		if (currentIndex < 0)
			currentIndex = imageCount - 1;

		if (currentIndex >= imageCount) {
			currentIndex = 0;
		}

		int count = 0;
		Iterator itr = imageFileNames.keySet().iterator();
		int mapKey;
		String imageFileName = null;
		String baseFileName = null;

		// A LinkedHashMap has no positional access, so the loop counts keys in insertion order
		// until it reaches currentIndex, then reads that entry's file name and its stored name by
		// key.
		while (itr.hasNext()) {
			mapKey = (Integer) itr.next();

			if (count == currentIndex) {

				imageFileName = (String) imageFileNames.get(mapKey);
                
                String imageTitle = imageStore.imageTable.getImageName(mapKey);
                showStatus(imageTitle);
				break;
			}

			count++;
		}

		int extPos = imageFileName.lastIndexOf('.');
		if (extPos > 0)
			baseFileName = imageFileName.substring(0, extPos);
		else
			baseFileName = imageFileName;

		String pathName = FileStructure.getTiffDirectory() + baseFileName
				+ ".tiff";
		File imageFile = new File(pathName);

		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getString(R.string.please_wait));
		progressDialog.setMessage(getString(R.string.loading_image));
		progressDialog.show();

		LoadReviewImageTask loadReviewImageTask = new LoadReviewImageTask(
				ReviewImagesActivity.this, pathName, progressDialog);
		loadReviewImageTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_images);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new ReviewFabListener(this));
		fab.setVisibility(View.GONE);
		
		// Captured once, before any status is shown, so showStatus always builds on the bare title
		// rather than one already carrying a suffix.
		title = getTitle().toString();

		reviewImageView = (ImageView) findViewById(R.id.reviewImageView);
		imageFrame = (FrameLayout) findViewById(R.id.frameImageView);
		leftNavButton = (Button) findViewById(R.id.leftButton);
		rightNavButton = (Button) findViewById(R.id.rightButton);
		// Alpha 32 of 255 makes both button backgrounds mostly transparent over the image.
		leftNavButton.getBackground().setAlpha(32);
		rightNavButton.getBackground().setAlpha(32);
		imageFrame.setOnTouchListener(new ImageTouchListener(imageFrame,
				reviewImageView, 1));

		Bundle bundle = getIntent().getExtras();
		sessionId = bundle.getLong("sessionId");
		itemId = bundle.getLong("itemId");

		imageStore = DatabaseHelper.getInstance(this);
		imageStore.imageTable.loadImageFilenames(sessionId, itemId,
				imageFileNames);
		imageCount = imageFileNames.size();
		if (imageCount == 0)
			AlertUtils.show(this, "Error", "No images to display.",
					getString(R.string.ok), true);
		else {
			// Starting at imageCount - 1 opens the entry inserted last.
			currentIndex = imageCount - 1;
			showCurrentImage();
			rightNavButton.setOnClickListener(new NextImageListener(this));
			leftNavButton.setOnClickListener(new PreviousImageListener(this));
		}
	}
}
