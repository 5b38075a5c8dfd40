/*
 * Runs a hardware diagnostics screen for the FemController instance. onCreate reads version,
 * network and pin state once, fills the pixel-mode spinner and attaches a listener object to every
 * control. It also posts SettingsRefreshRunnable on a main-thread Handler, which onDestroy
 * removes. Each listener and the runnable is built with this activity. Many fields are
 * package-private, so those classes can reach the view references and shared state such as
 * sourceOn, chopperRpm and pulseTimer. The three update methods repaint labels and colours from
 * the controller's current flags and can be called again after any change.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalterex.femlibrary.ChopperWheelParams;
import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.Sr2250Mode;
import com.jalterex.femlibrary.Util;
import com.jalterex.utilslibrary.ArrayUtils;

import java.util.ArrayList;

public class SettingsActivity extends Activity {

	Button sourceStepButton;
	private Button sourceTest120Button;
	private Button sourceTest0Button;
	private Button sourceReadButton;
	TextView sourceText;
	TextView chprRateText;
	TextView fanTempText;
	RadioButton lightModeButton;
	RadioButton scanModeButton;
	RadioGroup scanGroup;
	RadioGroup lightGroup;
	private WrapperSpinner pixelListSpinner;
	private Button chprStatButton;
	TextView chprStatText;
	private CheckBox devCheckBox;
	private CheckBox csvCheckBox;
	TextView leftTrigText;
	TextView rightTrigText;
	private ToggleButton redLedToggle;
	private ToggleButton greenLedToggle;
	private Button tiffReadButton;

	short chopperRpm;

	FemController femDevice;
	private TextView softwareVersionText;
	private TextView kernelVersionText;
	private TextView whoamiText;
	private TextView versionText;
	TextView voltageText;
	TextView currentText;

	TextView voltageReadbackText;
	TextView currentReadbackText;
	TextView powerText;

	private Button motorEnaButton;
	private Button auxButton;
	private TextView auxText;
	private Button scanButton;
	private TextView scanText;
	private Button syncButton;
	private TextView syncText;
	private Button lockButton;

	TextView testText;
	private TextView ipAddrText;
	private TextView macAddrText;
	private Button inputSelectorButton;
	private ToggleButton gpio171Toggle;
	private ToggleButton source50kvToggle;
	private ToggleButton source100kvToggle;
	private TextView chprText;

	private boolean pendingFlag = false;
	boolean sourceOn = false;
	private int selectionIndex = 0;
	/**
	 * Static, so its value outlives this activity instance and is reapplied in the next onCreate;
	 * -1 means there is no position to restore.
	 */
	static int pixelListSelection = -1;
	PulseTimer pulseTimer = null;
	/**
	 * One label per Sr2250Mode value, added at the index of its ordinal, so a spinner position
	 * equals a mode ordinal.
	 */
	private ArrayList pixelLabels = new ArrayList();
	
	int maxCounter = 10000000;
	int minCounter = 0;
	float savedMaxVoltage = -1.0f;
	float savedMaxCurrent = -1.0f;
	long sourceStartTime = 0; 
	private String appVersion = null;
	int stepVoltage = 70;

	/**
	 * Maps raster mode 1, 2 and 3 to Chan A, Chan B and Chan A+B; any other mode is logged as an
	 * error and the button keeps whatever text it had.
	 */
	final void updateChannelLabel() {
		switch (femDevice.getRasterMode()) {
		case 1:
			inputSelectorButton.setText("Chan A");
			break;
		case 2:
			inputSelectorButton.setText("Chan B");
			break;
		case 3:
			inputSelectorButton.setText("Chan A+B");
			break;
		default:
			Log.e("setISText", "invalid input channel selector "
					+ femDevice.getRasterMode());
			break;
		}
	}

	/**
	 * Red while the chopper runs, green while it is stopped, read fresh from the controller on
	 * each call.
	 */
	final void updateMotorButtonColor() {
		if (femDevice.isChopperRunning())
			motorEnaButton.setBackgroundColor(Color.RED);
		else
			motorEnaButton.setBackgroundColor(Color.GREEN);
	}

	/**
	 * Shows each of the aux, scan and sync flags as ON or OFF in its own text view, read from the
	 * controller on every call.
	 */
	final void updateSwitchLabels() {
		if (femDevice.isAuxFlag())
			auxText.setText("ON");
		else
			auxText.setText("OFF");

		if (femDevice.isScanFlag())
			scanText.setText("ON");
		else
			scanText.setText("OFF");

		if (femDevice.isSyncFlag())
			syncText.setText("ON");
		else
			syncText.setText("OFF");
	}

	/**
	 * Created during construction on the main thread, so it posts to the main looper and the
	 * refresh runnable may touch views.
	 */
	Handler handler = new Handler();

	/**
	 * The same object is both posted and later removed, which removeCallbacks needs in order to
	 * find it.
	 */
	private Runnable updateRunnable = new SettingsRefreshRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		femDevice = FemController.getInstance();

		softwareVersionText = (TextView) findViewById(R.id.softwareVersionText);
		kernelVersionText = (TextView) findViewById(R.id.kernelVersionText);
		whoamiText = (TextView) findViewById(R.id.whoamiId);
		versionText = (TextView) findViewById(R.id.versionId);
		voltageText = (TextView) findViewById(R.id.voltageId);
		currentText = (TextView) findViewById(R.id.currentId);
		voltageReadbackText = (TextView) findViewById(R.id.voltageReadbackId);
		currentReadbackText = (TextView) findViewById(R.id.currentReadbackId);
		powerText = (TextView) findViewById(R.id.powerId);

		auxText = (TextView) findViewById(R.id.simText);
		motorEnaButton = (Button) findViewById(R.id.motorEnaButton);
		auxButton = (Button) findViewById(R.id.motorSim);
		scanText = (TextView) findViewById(R.id.dataText);
		scanButton = (Button) findViewById(R.id.dataSim);
		syncText = (TextView) findViewById(R.id.dataText2);
		syncButton = (Button) findViewById(R.id.dataSim2);
		lockButton = (Button) findViewById(R.id.fanButton);

		testText = (TextView) findViewById(R.id.testText);
		ipAddrText = (TextView) findViewById(R.id.ipAddr);
		macAddrText = (TextView) findViewById(R.id.macAddr);

		inputSelectorButton = (Button) findViewById(R.id.inputSelector);
		gpio171Toggle = (ToggleButton) findViewById(R.id.toggleButton);
		source50kvToggle = (ToggleButton) findViewById(R.id.toggleButton2);
		source100kvToggle = (ToggleButton) findViewById(R.id.toggleButton3);
		chprText = (TextView) findViewById(R.id.chprText);

		sourceStepButton = (Button) findViewById(R.id.sourceTest);
		sourceTest120Button = (Button) findViewById(R.id.sourceTest120);
		sourceTest0Button = (Button) findViewById(R.id.sourceTest0);
		sourceReadButton = (Button) findViewById(R.id.sourceTest2);

		sourceText = (TextView) findViewById(R.id.sourceText);
		chprRateText = (TextView) findViewById(R.id.chprRate);
		fanTempText = (TextView) findViewById(R.id.fanTempId);

		lightGroup = (RadioGroup) findViewById(R.id.lightGroup);
		scanGroup = (RadioGroup) findViewById(R.id.scanGroup);
		pixelListSpinner = (WrapperSpinner) findViewById(R.id.pixelList);
		chprStatButton = (Button) findViewById(R.id.chprStatButton);
		chprStatText = (TextView) findViewById(R.id.chprStatText);

		devCheckBox = (CheckBox) findViewById(R.id.devCheckBox);
		csvCheckBox = (CheckBox) findViewById(R.id.csvCheckBox);
		leftTrigText = (TextView) findViewById(R.id.leftTrigText);
		rightTrigText = (TextView) findViewById(R.id.rightTrigText);
		redLedToggle = (ToggleButton) findViewById(R.id.toggleRedLed);
		greenLedToggle = (ToggleButton) findViewById(R.id.toggleGreenLed);
		tiffReadButton = (Button) findViewById(R.id.tiffReadButton);

		leftTrigText.setTextColor(Color.GREEN);
		rightTrigText.setTextColor(Color.GREEN);
		inputSelectorButton.setBackgroundColor(Color.YELLOW);
		// Posted with zero delay after every view is looked up. On the main looper it runs only
		// after onCreate returns, when the version texts and listeners are also in place.
		handler.postDelayed(updateRunnable, 0);

		
		try {

			// Any lookup failure, not only a missing package, falls back to the fixed message.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			appVersion = "Version not available.";
		}

		softwareVersionText.setText("Software Version - " + appVersion);
		kernelVersionText.setText(ArrayUtils.getKernelVersion());
		whoamiText.setText(Integer.toString(femDevice.getWhoAmI()));
		versionText.setText(Integer.toString(femDevice.getFpgaVersion()));

		updateSwitchLabels();
		updateMotorButtonColor();

		updateChannelLabel();

		ipAddrText.setText(ArrayUtils.getIpAddress(true));
		macAddrText.setText(ArrayUtils.getMacAddress("wlan0"));

		source100kvToggle.setBackgroundColor(Color.BLUE);
		Window window = getWindow();
		// Keeps the display on while this window is visible.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = getIntent().getExtras();
		// shortValue keeps only the low 16 bits, so an rpm above 32767 would come out negative
		// here.
		chopperRpm = ChopperWheelParams.rpm.shortValue();
		// The toggle and check boxes start from the static pin flags in Util, so they mirror the
		// pin state at the moment the screen opens.
		gpio171Toggle.setChecked(Util.pin171Active);

		devCheckBox.setChecked(Util.pin171Latched);
		csvCheckBox.setChecked(Util.pin174Active);

		// A mode with raster width 512 at 1800 rpm would be listed as "512 @ 1800 rpm".
		for (int i = 0; i < Sr2250Mode.values().length; i++)
			pixelLabels.add(Sr2250Mode.rasterWidthByOrdinal(i) + " @ "
					+ Sr2250Mode.chopperRpmByOrdinal(i) + " rpm");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pixelLabels);
		pixelListSpinner.setAdapter(adapter);
		// Restores the position kept in the static field by an earlier instance.
		if (pixelListSelection != -1) {
			pixelListSpinner.setSelection(pixelListSelection);
		}

		pixelListSpinner
				.setOnItemSelectedEvenIfUnchangedListener(new PixelSelectionListener(this));

		motorEnaButton.setOnClickListener(new MotorButtonClickListener(this));

		auxButton.setOnClickListener(new AuxFlagToggleClickListener(this));

		scanButton.setOnClickListener(new ScanFlagToggleClickListener(this));

		syncButton.setOnClickListener(new SyncFlagToggleClickListener(this));

		lockButton.setOnClickListener(new LockToggleClickListener(this));
		inputSelectorButton
				.setOnClickListener(new InputSelectorClickListener(this));
		gpio171Toggle.setOnClickListener(new Gpio171ToggleClickListener(this));

		chprStatButton.setOnClickListener(new MinMaxClickListener(this));
		source50kvToggle.setOnClickListener(new Source50kvClickListener(this));
		source100kvToggle.setOnClickListener(new Source100kvClickListener(this));

		sourceStepButton.setOnClickListener(new TimerStepClickListener(this));
		sourceTest120Button.setOnClickListener(new TimerStartClickListener(this));
		sourceTest0Button.setOnClickListener(new TimerStopClickListener(this));
		sourceReadButton.setOnClickListener(new ReadingClickListener(this));

		// Both radio groups are hidden with GONE but still get their listeners, so taps reach them
		// only once they are made visible again.
		lightGroup.setVisibility(View.GONE);
		lightGroup
				.setOnCheckedChangeListener(new LightModeRadioListener(this));
		scanGroup.setVisibility(View.GONE);
		scanGroup
				.setOnCheckedChangeListener(new ScanModeRadioListener(this));

		devCheckBox.setOnClickListener(new DevCheckBoxListener(this));
		csvCheckBox.setOnClickListener(new CsvCheckBoxListener(this));
		redLedToggle.setOnClickListener(new RedLedToggleClickListener(this));
		greenLedToggle.setOnClickListener(new GreenLedToggleClickListener(this));
		tiffReadButton.setOnClickListener(new LoadTestImageClickListener(this));
	}

	@Override
	protected void onDestroy() {
		// Removes any pending post of updateRunnable so it no longer runs against this activity's
		// views, and does so before super.onDestroy.
		handler.removeCallbacks(updateRunnable);
		super.onDestroy();
	}

}
