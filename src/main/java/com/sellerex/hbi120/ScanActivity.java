/*
 * Connects the scan screen's views to separate listener classes that reach back into this
 * activity's package-private fields, so those fields are the state shared by the listeners, the
 * dialogs and the worker runnables. A scan goes from startReading to ChopperStartTask, then to
 * startAcquisition on the UI thread. startAcquisition starts acquisitionThread, which runs
 * runAcquisition; that method waits, stops the collector thread and posts its closing steps back
 * to the UI thread. A non-null acquisitionThread is what startReading, onBackPressed and shutdown
 * treat as a scan in progress. Requests from the ZeroMQ server thread come back through handler on
 * the main looper into handleMessage.
 */
package com.sellerex.hbi120;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.FpgaLoader;
import com.jalterex.femlibrary.InstrumentParamLoader;
import com.jalterex.femlibrary.InstrumentParams;
import com.jalterex.femlibrary.SourceParams;
import com.jalterex.femlibrary.Util;
import com.jalterex.imagelibrary.Colormap;
import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.GpsTracker;
import com.jalterex.utilslibrary.HBIMath;
import com.jalterex.utilslibrary.ImageTouchListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The scan screen: starts the detector board, runs scans into the image view, names sessions and
 * items, and saves every scan as TIFF, JPEG and text with its database rows.
 */
public class ScanActivity extends AppCompatActivity implements Handler.Callback {

    // display
    ProgressBar progressBar;
    ImageView imageView;
    ImageView previewImage;
    TextView statusText, imageNameText, itemNameText;
    View recordButton, saveButton, startButton, colorButton;
    View scanLightToggle, laserToggle, panelToggle, overlayToggle;
    View overlayTop, overlayBottom, controlPanel;
    ImageButton sessionNameButton, itemNameButton;
    /**
     * These are static, so every instance shares them and they hold the views of the most recently
     * created activity.
     */
    static View hintView, overlayView;
    PopupMenu colorPopupMenu;
    Dialog renderDialog, startDialog;
    /**
     * Set to this in onCreate; listeners such as OverlayToggleClickListener use it as the Context
     * for their alerts.
     */
    Context activityContext;
    ImageTouchListener touchListener;
    GestureDetector gestureDetector;

    // state
    FemController femController;
    AppPreferences settings;
    DatabaseHelper database;
    Handler handler;
    /**
     * startReading returns at once while this is false.
     */
    boolean deviceConnected = false;
    /**
     * currentImage is the image being filled, or the last one filled; displayedImage is null for
     * the whole scan and is set to currentImage only after the collector has stopped.
     * OverlayToggleClickListener refuses to show overlays while displayedImage is null.
     */
    Image currentImage, displayedImage;
    /**
     * lastBitmap holds the previous image, rendered for the preview view when a new scan starts.
     */
    Bitmap bitmap, lastBitmap;
    boolean locked, finishing;
    ImageCollector collector;
    HBIMath hbiMath = new HBIMath();
    GpsTracker gpsTracker;

    // acquisition
    volatile Thread acquisitionThread;
    /**
     * The wait loop in runAcquisition checks this every 100 ms, so clearing it from another thread
     * ends the scan within about that delay; it is volatile so that thread sees the change.
     */
    volatile boolean acquisitionRunning;
    volatile long progressOffsetMillis;
    boolean progressDismissed;

    // session, item and image
    String sessionName, itemName;
    long imageIndex;
    /**
     * Zero means the id has not been looked up yet: writeImageToFile fetches each id once by name
     * and reuses it afterwards. Code that switches the session or the item has to set these back
     * to 0, or later images are filed under the old rows.
     */
    long sessionRowId = 0L, itemRowId = 0L, imageRowId = 0L;
    /**
     * Copies of the three row ids, taken after each image is saved.
     */
    long sessionRowKey, itemRowKey, imageRowKey;
    long sequence = 1L;
    static boolean savingFlag;

    // idle monitor
    Runnable idleTimer;
    /**
     * idleSinceMillis is set when the start button starts the chopper, and isIdleExpired measures
     * from it.
     */
    long idleStartMillis, idleSinceMillis;
    /**
     * awaitingMotor is false after startIdleMonitor and true after stopIdleMonitor.
     */
    boolean awaitingMotor, idleSaved;

    // display range
    static int rangeMin = 0, levelMax = 255;
    /**
     * Every new image resets these to rangeMin and levelMax, which are static like these, so all
     * of them outlive a recreated activity.
     */
    static int displayLow = 0, displayHigh = 255;
    /**
     * Copied into each new image by startAcquisition.
     */
    Colormap colorScheme = Colormap.GRAY;

    // remote commands
    ZeroMQServer replyChannel;
    /**
     * shutdown interrupts this thread.
     */
    Thread serverThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below can find its views.
        setContentView(R.layout.activity_scan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.scanProgressBar);
        imageView = (ImageView) findViewById(R.id.scanImageView);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        statusText = (TextView) findViewById(R.id.statusText);
        imageNameText = (TextView) findViewById(R.id.imageNameText);
        itemNameText = (TextView) findViewById(R.id.itemNameText);
        startButton = findViewById(R.id.startButton);
        recordButton = findViewById(R.id.recordButton);
        saveButton = findViewById(R.id.saveButton);
        colorButton = findViewById(R.id.colorButton);
        sessionNameButton = (ImageButton) findViewById(R.id.sessionNameButton);
        itemNameButton = (ImageButton) findViewById(R.id.itemNameButton);
        scanLightToggle = findViewById(R.id.motorToggle);
        laserToggle = findViewById(R.id.shutdownToggle);
        panelToggle = findViewById(R.id.panelToggle);
        overlayToggle = findViewById(R.id.overlayToggle);
        overlayTop = findViewById(R.id.overlayTop);
        overlayBottom = findViewById(R.id.overlayBottom);
        controlPanel = findViewById(R.id.controlPanel);
        hintView = findViewById(R.id.hintView);
        overlayView = findViewById(R.id.overlayView);
        SeekBar levelSeekBar = (SeekBar) findViewById(R.id.levelSeekBar);
        SeekBar rangeSeekBar = (SeekBar) findViewById(R.id.rangeSeekBar);
        FrameLayout imageFrame = (FrameLayout) findViewById(R.id.scanImageFrame);

        activityContext = this;
        settings = AppPreferences.getInstance();
        database = DatabaseHelper.getInstance(this);
        // Bound to the main looper with this activity as its callback, so messages sent by the
        // server thread run handleMessage on the UI thread. shutdown removes idleTimer from this
        // handler.
        handler = new Handler(Looper.getMainLooper(), this);
        idleTimer = new IdleTimerRunnable(this);

        // Each listener keeps a reference to this activity and works on its fields directly.
        startButton.setOnClickListener(new StartReadingClickListener(this));
        recordButton.setOnClickListener(new RecordToggleClickListener(this));
        saveButton.setOnClickListener(new DescriptionClickListener(this));
        sessionNameButton.setOnClickListener(new SessionNameClickListener(this));
        itemNameButton.setOnClickListener(new ItemNameClickListener(this));
        colorButton.setOnClickListener(new ColorPaletteClickListener(this));
        scanLightToggle.setOnClickListener(new ScanLightToggleClickListener(this));
        laserToggle.setOnClickListener(new LaserToggleClickListener(this));
        panelToggle.setOnClickListener(new PanelToggleClickListener(this));
        overlayToggle.setOnClickListener(new OverlayToggleClickListener(this));
        levelSeekBar.setOnSeekBarChangeListener(new LevelSeekBarListener(this));
        rangeSeekBar.setOnSeekBarChangeListener(new RangeSeekBarListener(this));
        // Only the selected state of the two toggles is restored from the preferences here; no
        // hardware bit is written.
        scanLightToggle.setSelected(settings.isFlashlightEnabled());
        laserToggle.setSelected(settings.isLaserModeTwo());

        // pinch zoom and pan of the image, flings show and hide the button bar and the panel
        touchListener = new ImageTouchListener(imageFrame, imageView, 1);
        // The same touchListener is handed to the collector for each new image in
        // startAcquisition.
        imageFrame.setOnTouchListener(touchListener);
        // This detector gets every touch through dispatchTouchEvent.
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(
                (LinearLayout) findViewById(R.id.buttonBar), (LinearLayout) controlPanel));
        collector = new ImageCollector(this);

        // The server gets the main-looper handler and starts before the USB device, so requests
        // can arrive while femController is still null.
        replyChannel = new ZeroMQServer(handler);
        serverThread = new Thread(replyChannel);
        serverThread.start();

        // The directories are created before any scan writes to the TIFF and JPEG directories.
        FileStructure.createDirectories(this, true);
        // gpsTracker stays null unless location tagging is on; shutdown checks for that.
        if (settings.isLocationTagging()) {
            gpsTracker = new GpsTracker(this);
        }
        // the instrument parameters must be loaded before the FPGA loader reads them
        new InstrumentParamLoader(FileStructure.getConfigurationDirectory(), this);
        // startReading does nothing until deviceConnected is true and femController is non-null;
        // neither is set in this method.
        FpgaLoader.startUsbDevice(this, new DeviceConnectRunnable(this), new DeviceStateSyncRunnable(this),
                FileStructure.getRootDirectory());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the gesture detector before normal dispatch, and its result is
        // ignored, so flings are seen even when a child view consumes the touch.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Requests from the ZeroMQ server arrive here as service messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The request text is read from the message's data Bundle under the key imager-service. A
        // new ServerMessageHandler is built for each message, and returning true marks the message
        // as handled.
        new ServerMessageHandler(this).onMessage(msg.getData().getString("imager-service"));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // The session id is looked up by name on every menu choice, including those that do not
        // use it.
        long sessionId = database.imageTable.getSessionId(sessionName);
        switch (item.getItemId()) {
            case R.id.menu_sessions:
                intent = new Intent(this, CardViewSessionActivity.class);
                break;
            case R.id.menu_review_images:
                intent = new Intent(this, ReviewImagesActivity.class);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("itemId", database.imageTable.getItemId(itemName, sessionId));
                break;
            case R.id.menu_compare_image:
                intent = new Intent(this, CardViewChooseImageActivity.class);
                intent.putExtra("sessionId", sessionId);
                intent.putExtra("itemId", database.imageTable.getItemId(itemName, sessionId));
                // imageRowId is the row of the last saved image, and stays 0 until the first save.
                intent.putExtra("imageId", imageRowId);
                break;
            case R.id.menu_user_admin:
                intent = new Intent(this, UserAdminNavigationDrawer.class);
                break;
            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.menu_user_settings:
                intent = new Intent(this, UserSettingsActivity.class);
                break;
            case R.id.menu_fpga_diag:
                intent = new Intent(this, FpgaDiagActivity.class);
                break;
            case R.id.menu_system_check:
                // The system check shows its own dialog and starts no activity, so it returns
                // before startActivity.
                new SystemCheckTask(this).showStartDialog(this);
                return true;
            case R.id.menu_send_log:
                intent = new Intent(this, SendLog.class);
                break;
            case R.id.menu_preferences:
                intent = new Intent(this, NewSettingsActivity.class);
                break;
            case R.id.menu_parallel_view:
                intent = new Intent(this, ParallelViewActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Back asks to abort a running scan, otherwise to log out and exit.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The test is on acquisitionThread, not acquisitionRunning, so the abort prompt is offered
        // as long as the thread reference is set.
        if (acquisitionThread != null) {
            builder.setMessage(getString(R.string.abort_scan));
            builder.setPositiveButton(getString(R.string.yes), new AbortAcquisitionDialogListener(this));
        } else {
            builder.setMessage(getString(R.string.exit_confirm));
            builder.setPositiveButton(getString(R.string.yes), new ExitConfirmDialogListener(this));
        }
        builder.setNegativeButton(getString(R.string.no), new NoOpDialogListener(this));
        builder.show();
    }

    void onDeviceUnavailable() {
        // The status turns red and the dialog can't be cancelled, so OK, through
        // ExitActivityDialogListener, is the only way to close it.
        statusText.setBackgroundColor(Color.RED);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.device_unavailable));
        builder.setPositiveButton(getString(R.string.ok), new ExitActivityDialogListener(this));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Stops the idle loop, the scan, the server, the motor, GPS and the device, and logs the user
     * out.
     */
    void shutdown() {
        // idleTimer is removed before handler is set to null, because nothing can remove it once
        // the reference is gone; shutdown has to be the last place in this class that uses
        // handler.
        handler.removeCallbacks(idleTimer);
        handler = null;
        if (acquisitionThread != null) {
            // The interrupt ends the wait loop in runAcquisition, and that thread then still runs
            // its closing steps.
            acquisitionThread.interrupt();
        }
        acquisitionThread = null;
        serverThread.interrupt();
        if (femController != null) {
            // The chopper is stopped while the device is still open.
            femController.stopChopper();
            femController.closeDevice();
        }
        if (gpsTracker != null) {
            gpsTracker.stop();
        }
        DatabaseHelper.userTable.logout();
    }

    /**
     * The start button: starts the chopper and then the scan, or offers to cancel the running one.
     */
    void startReading() {
        // Presses are ignored until the device is connected and the controller exists.
        if (!deviceConnected || femController == null) {
            return;
        }
        // A second press during a scan offers Cancel or Hide instead of starting another scan.
        if (acquisitionThread != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.scan_in_progress));
            builder.setPositiveButton(getString(R.string.cancel), new CancelAcquisitionDialogListener(this));
            builder.setNegativeButton(getString(R.string.hide), new DismissProgressDialogListener(this));
            builder.show();
            return;
        }
        // the motor idles from its start on
        idleSinceMillis = System.currentTimeMillis();
        // The dialog is indeterminate and can't be cancelled by the user, and nothing in this
        // method dismisses startDialog.
        startDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.starting_chopper), true, false);
        new ChopperStartTask(this).execute();
    }

    /**
     * Called on the UI thread once the chopper runs: a new image is filled by the collector for the
     * arm time, while the progress thread counts down.
     */
    void startAcquisition() {
        // now is both the new image's timestamp and the start time given to the countdown thread.
        long now = System.currentTimeMillis();
        // The arm time in milliseconds; it also becomes the progress bar's maximum, so an arm time
        // of 30000 gives a bar running from 0 to 30000.
        int duration = settings.getArmTimeMillis();

        // the previous image stays visible as the preview
        if (currentImage != null) {
            // This has to run before currentImage is replaced, because buildBitmap always renders
            // currentImage. It uses the bars' current levels, not the range the image was last
            // shown at.
            lastBitmap = buildBitmap(currentImage.getRastersPerImage(), rangeMin, levelMax);
            previewImage.setImageBitmap(lastBitmap);
            previewImage.setVisibility(View.VISIBLE);
        }
        // The FPGA version and the pixels per raster come from the controller, so femController
        // must be set by the time this runs.
        currentImage = new Image(Image.getLayoutVersion(), femController.getFpgaVersion(), now, 2, 4, femController.getPixelsPerRaster());
        currentImage.setUser(DatabaseHelper.userTable.getLoggedInUserName());
        currentImage.setSerialNumber(InstrumentParams.serialNumber);
        currentImage.setSourceSerialNumber(SourceParams.serialNumber);
        currentImage.setColorScheme(colorScheme);
        // The collector is pointed at the new image, the view and the touch listener before any
        // thread that fills the image starts.
        collector.setSource(currentImage, imageView, touchListener);
        displayedImage = null;
        // the final image is drawn at the bars' levels, and a new image starts unmarked
        displayLow = rangeMin;
        displayHigh = levelMax;
        recordButton.setSelected(false);

        // This is set before the thread starts, so the first check in runAcquisition's wait loop
        // doesn't exit at once.
        acquisitionRunning = true;
        Util.enableGpio174();
        acquisitionThread = new Thread(new AcquisitionRunnable(this));
        acquisitionThread.start();
        progressBar.setMax(duration);
        // The countdown gets the same now and duration as the image, so the bar and the scan share
        // one start time.
        new ProgressCountdownThread(this, now, duration).start();
        // This method already runs on the UI thread, so runOnUiThread runs the action at once
        // instead of posting it.
        runOnUiThread(new ShowProgressRunnable(this));
    }

    /**
     * Runs on acquisitionThread while the collector runs on its own thread. Ends when the progress
     * thread clears acquisitionRunning or an abort interrupts it; then the collector is stopped and
     * the final image is shown and saved.
     */
    void runAcquisition() {
        Thread collectorThread = new Thread(new CollectorRunnable(this));
        collectorThread.start();
        // Thread.interrupted clears the flag as it tests it. An interrupt that comes during sleep
        // is caught instead and breaks the loop.
        while (acquisitionRunning && !Thread.interrupted()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        // the display is cleared before the collector posts its final bitmap
        runOnUiThread(new ResetViewsRunnable(this));
        // The collector is interrupted and then joined, so it has stopped writing currentImage
        // before the reads below. An interrupt during the join only ends the wait early.
        collectorThread.interrupt();
        try {
            collectorThread.join();
        } catch (InterruptedException e) {
        }
        // the header and the source run time, as the system check records them
        SystemCheckTask.recordValues(currentImage);
        // The image's acquisition time in seconds is passed to the controller.
        femController.setTimerValue(currentImage.getAcquisitionNumSeconds());
        // From here on, the overlay toggle accepts this image.
        displayedImage = currentImage;
        // These three calls come from the worker thread, so each action is queued on the UI thread
        // and they run in this order: label, write, then buttons.
        runOnUiThread(new ImageLabelUpdateRunnable(this));
        runOnUiThread(new WriteImageRunnable(this));
        runOnUiThread(new EnableButtonsRunnable(this));
    }

    void showAcquisitionUi() {
        hintView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the image as TIFF, JPEG and text under session_item_imageN and adds its database rows.
     */
    void writeImageToFile(Image img) {
        // One Date feeds both strings, so the date and time stored in the row describe the same
        // instant.
        Date now = new Date();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(now);
        String time = new SimpleDateFormat("HH:mm:ss").format(now);
        // For example, imageIndex 3 gives image3; this method does not change imageIndex.
        String imageName = "image" + imageIndex;
        if (sessionRowId == 0) {
            sessionRowId = database.imageTable.getSessionId(sessionName);
        }
        // The item id is looked up under sessionRowId, so the session has to be resolved first.
        if (itemRowId == 0) {
            itemRowId = database.imageTable.getItemId(itemName, sessionRowId);
        }

        String baseName = database.imageTable.buildBaseName(sessionName, itemName, imageName);
        // The Intent constructor takes the export's return value as its data, so each file is
        // passed to the media scanner right after it is written.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, img.exportTiff(FileStructure.getTiffDirectory() + baseName + ".tiff")));
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, img.exportJpeg(FileStructure.getJpegDirectory() + baseName + ".jpg")));
        // MediaScanRunnable runs on its own thread with the image and the base name, while the
        // database row is inserted on the calling thread.
        new Thread(new MediaScanRunnable(this, img, baseName, this)).start();

        // The row holds the TIFF file name, the image's JPEG bytes, the date, the time and the
        // logged-in user; its id becomes imageRowId, which the compare menu item passes on.
        imageRowId = database.imageTable.insertImage(database.imageTable.buildTiffFileName(sessionName, itemName, imageName), imageName,
                sessionRowId, itemRowId, img.toJpegBytes(), date, time, DatabaseHelper.userTable.getLoggedInUserName());
        sessionRowKey = sessionRowId;
        itemRowKey = itemRowId;
        imageRowKey = imageRowId;
        ActivityLogger.getInstance().logScan(sessionName, itemName, imageName);
    }

    boolean sessionExists(String name) {
        return database.imageTable.hasSessionName(name);
    }

    boolean itemExists(String name) {
        // The item is checked under the session looked up by sessionName, not under the cached
        // sessionRowId.
        return database.imageTable.hasItemByName(name, database.imageTable.getSessionId(sessionName));
    }

    void initSession(String name) {
        Date now = new Date();
        // Only the session row is inserted; sessionName and sessionRowId are left unchanged.
        database.imageTable.insertSession(name, new SimpleDateFormat("yyyy-MM-dd").format(now),
                new SimpleDateFormat("HH:mm:ss").format(now));
    }

    /**
     * Adds the item row for the current session; userNamed is false for the default "ItemN".
     */
    void addItem(String name, boolean userNamed) {
        // The item is filed under the session looked up by the current sessionName, with null as
        // the third value; userNamed is not read.
        database.imageTable.insertItem(name, database.imageTable.getSessionId(sessionName), null);
    }

    /**
     * One dialog serves both session and item names: target tells NameInputDialogListener which
     * button asked, and a false cancelable forces the user to answer through its buttons.
     */
    void showNameDialog(String title, ImageButton target, boolean cancelable) {
        EditText input = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ok), new NameInputDialogListener(this, input, target));
        builder.setNegativeButton(getString(R.string.cancel), new CancelNameDialogListener(this, input));
        builder.setCancelable(cancelable);
        builder.show();
    }

    void showDescriptionDialog(String title) {
        EditText input = new EditText(this);
        // Prefilled with the description stored for itemRowId, which stays 0 until the first save
        // resolves the item.
        input.setText(database.imageTable.getItemDescription(itemRowId));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ok), new ConfirmSaveDialogListener(this, input));
        builder.setNegativeButton(getString(R.string.cancel), new CancelDescriptionDialogListener(this, input));
        builder.show();
    }

    void clearInput(EditText input) {
        input.setText("");
    }

    /**
     * Renders the current image between low and high, resampled when uniform sampling is on.
     */
    Bitmap buildBitmap(int numRasters, int low, int high) {
        // With uniform sampling on, the resampler is set up again for the current pixel count on
        // each call and then the resampled data is rendered; otherwise the raw pixels are
        // rendered. Both paths need a non-null currentImage.
        if (settings.isUniformSample()) {
            hbiMath.initResampleUniformSpeed(currentImage.getPixelsPerRaster());
            return currentImage.toBitmap(hbiMath.resampleData(currentImage.pixels), numRasters, low, high);
        }
        return currentImage.toBitmap(currentImage.pixels, numRasters, low, high);
    }

    void showPanel() {
        controlPanel.setVisibility(View.VISIBLE);
    }

    void hidePanel() {
        controlPanel.setVisibility(View.GONE);
    }

    /**
     * True once the motor has idled longer than the chopper time.
     */
    boolean isIdleExpired() {
        // The chopper time is multiplied by 60 and 1000, so it counts in minutes. For example, a
        // value of 2 expires the idle time 120000 ms after idleSinceMillis.
        return System.currentTimeMillis() > idleSinceMillis + settings.getChopperTime() * 60 * 1000;
    }

    void startIdleMonitor() {
        // Only the flag changes; no timer is posted or removed here.
        awaitingMotor = false;
    }

    void stopIdleMonitor() {
        // Like startIdleMonitor, this only sets the flag, here to true.
        awaitingMotor = true;
    }
}
