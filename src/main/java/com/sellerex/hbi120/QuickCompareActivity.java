/*
 * Shows two stored images side by side: the left pane holds the image for selectedImageId and the
 * right pane the current image for imageId, both ids read from the launching intent. onCreate
 * turns each id into a file name, maps it to a .tiff path in the TIFF directory and starts one
 * load task per pane behind a spinner dialog. Each frame gets a pan and zoom touch listener. The
 * four seek bars, two per pane, get listeners built with this activity only when both file names
 * resolve.
 */
package com.sellerex.hbi120;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.AlertUtils;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.HBIMath;
import com.jalterex.utilslibrary.ImageTouchListener;

import java.io.File;

public class QuickCompareActivity extends AppCompatActivity {

	Image leftImage;
	Image rightImage;
	Bitmap leftBitmap;
	Bitmap rightBitmap;

	/**
	 * The load tasks are built from only the activity and a path, so these fields are the
	 * activity's only handles on the two open dialogs.
	 */
	ProgressDialog leftProgressDialog;
	ProgressDialog rightProgressDialog;
	ImageView leftImageView;
	ImageView rightImageView;

	private FrameLayout leftFrame;
	private FrameLayout rightFrame;

	private SeekBar leftHighContrastSeekBar;
	private SeekBar leftLoContrastSeekBar;
	private SeekBar rightHighContrastSeekBar;
	private SeekBar rightLoContrastSeekBar;

	private TextView leftTextView;
	private TextView rightTextView;

	private long sessionId = 0;
	private long itemId = 0;
	private long imageId = 0;
	private long selectedImageId = 0;

	private DatabaseHelper imageStore = null;

	int leftMaxLevel = 255;
	int leftMinLevel = 0;
	int rightMaxLevel = 255;
	int rightMinLevel = 0;

	/**
	 * Holds the base name of the last file resolved in onCreate; the right-pane lookup overwrites
	 * the left one, so after a full onCreate it names the current image.
	 */
	private String baseFileName = null;

	private HBIMath hbiMath = new HBIMath();

	/**
	 * Builds a bitmap from the image's pixels using rastersPerImage and the given low and high
	 * levels. When the uniform-sample preference is on, hbiMath is first set up with this image's
	 * pixels-per-raster and the pixels pass through resampleData. Otherwise they go to toBitmap
	 * unchanged.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_compare);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new QuickCompareFabListener(this));
		fab.setVisibility(View.GONE);

		leftImageView = (ImageView) findViewById(R.id.quickCompareImageViewLeft);
		rightImageView = (ImageView) findViewById(R.id.quickCompareImageViewRight);

		leftFrame = (FrameLayout) findViewById(R.id.frameImageViewLeft);
		rightFrame = (FrameLayout) findViewById(R.id.frameImageViewRight);

		leftHighContrastSeekBar = (SeekBar) findViewById(R.id.leftPaneHighContrastThresholdSeekBar);
		leftLoContrastSeekBar = (SeekBar) findViewById(R.id.leftPaneLoContrastThresholdSeekBar);
		rightHighContrastSeekBar = (SeekBar) findViewById(R.id.rightPaneHighContrastThresholdSeekBar);
		rightLoContrastSeekBar = (SeekBar) findViewById(R.id.rightPaneLoContrastThresholdSeekBar);

		leftTextView = (TextView) findViewById(R.id.textViewLeft);
		rightTextView = (TextView) findViewById(R.id.textViewRight);

		// MATRIX draws each image through its image matrix, which is the transform a pan and zoom
		// handler alters; a fit-based scale type would not use that matrix.
		leftImageView.setScaleType(ImageView.ScaleType.MATRIX);
		rightImageView.setScaleType(ImageView.ScaleType.MATRIX);

		leftFrame.setOnTouchListener(new ImageTouchListener(leftFrame,
				leftImageView, 1));
		
        rightFrame.setOnTouchListener(new ImageTouchListener(rightFrame,
				rightImageView, 1));
		
		Bundle bundle = getIntent().getExtras();
		// getLong returns 0 for any missing key, so an absent id is looked up as image 0.
		sessionId = bundle.getLong("sessionId");
		itemId = bundle.getLong("itemId");
		imageId = bundle.getLong("imageId");
		selectedImageId = bundle.getLong("selectedImageId");

		imageStore = DatabaseHelper.getInstance(this);
		String leftImageFileName = imageStore.imageTable
				.getImageName(selectedImageId);
		leftTextView.setText(leftImageFileName);
		rightTextView.setText(getString(R.string.current_image));

		// the id is truncated to int before the float lookup
		String imageFileName = imageStore.imageTable
				.getImageFilename((float) (int) selectedImageId);

		// A missing left file shows an error naming the id and skips everything else, so neither
		// image loads and no seek bar gets a listener.
		if (imageFileName == null) {
			AlertUtils.show(this, getString(R.string.error),
					getString(R.string.not_able_to_retrieve_an_image_file)
							+ "(" + selectedImageId + ")",
					getString(R.string.ok), true);
		} else {
			// lastIndexOf must be above 0 to strip an extension. "scan7.jpg" gives "scan7" and the
			// path TIFF directory plus "scan7.tiff". "scan7" (index -1) or ".hidden" (index 0) is
			// kept whole.
			int extPos = imageFileName.lastIndexOf('.');
			if (extPos > 0)
				baseFileName = imageFileName.substring(0, extPos);
			else
				baseFileName = imageFileName;

			String pathName = FileStructure.getTiffDirectory() + baseFileName
					+ ".tiff";
			File imageFile = new File(pathName);

			leftProgressDialog = new ProgressDialog(this);
			leftProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			leftProgressDialog.setTitle(getString(R.string.please_wait));
			leftProgressDialog.setMessage(getString(R.string.loading_image));
			leftProgressDialog.show();

			FirstImageLoadTask firstImageLoadTask = new FirstImageLoadTask(
					QuickCompareActivity.this, pathName);
			// The left load starts before the right file name is looked up, so a failure on the
			// right still leaves the left image loading but shows an error with imageId.
			firstImageLoadTask.execute();

			imageFileName = imageStore.imageTable.getImageFilename((float) (int) imageId);

			if (imageFileName == null) {
				AlertUtils.show(this, getString(R.string.error),
						getString(R.string.not_able_to_retrieve_an_image_file)
								+ "(" + imageId + ")", getString(R.string.ok),
						true);
			} else {
				extPos = imageFileName.lastIndexOf('.');
				if (extPos > 0)
					baseFileName = imageFileName.substring(0, extPos);
				else
					baseFileName = imageFileName;

				pathName = FileStructure.getTiffDirectory() + baseFileName
						+ ".tiff";
				imageFile = new File(pathName);

				rightProgressDialog = new ProgressDialog(this);
				rightProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				rightProgressDialog.setTitle(getString(R.string.please_wait));
				rightProgressDialog
						.setMessage(getString(R.string.loading_image));
				rightProgressDialog.show();

				SecondImageLoadTask secondImageLoadTask = new SecondImageLoadTask(
						QuickCompareActivity.this, pathName);
				secondImageLoadTask.execute();

				// Listeners are attached only after both loads have started. Each receives this
				// activity and no pane index, so the pane and level it changes is fixed by its
				// class.
				leftHighContrastSeekBar
						.setOnSeekBarChangeListener(new FirstImageLevelSeekListener(
								this));

				leftLoContrastSeekBar
						.setOnSeekBarChangeListener(new FirstImageOffsetSeekListener(
								this));

				rightHighContrastSeekBar
						.setOnSeekBarChangeListener(new SecondImageLevelSeekListener(
								this));

				rightLoContrastSeekBar
						.setOnSeekBarChangeListener(new SecondImageOffsetSeekListener(
								this));
			}
		}
	}
}
