/*
 * Drives the scan screen on the simulated device the way a user reaches it: a login, the radiation
 * warning's accept button, then the activity the warning starts. Setup waits until the screen
 * reports the device connected. Each test then presses the screen's buttons, dialogs, seek bars,
 * menu and image frame. It checks the screen's exposed fields, the image database, the saved TIFF,
 * JPEG and raw CSV files and the activity log. Static fields and preferences are reset before each
 * test so levels, users or arm time do not carry over, and teardown shuts the screen down unless a
 * test already did.
 */
package com.sellerex.hbi120;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.jalterex.femlibrary.FemController;
import com.jalterex.imagelibrary.Colormap;
import com.jalterex.imagelibrary.HeaderKey;
import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.GpsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.sellerex.hbi120.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scan screen as the radiation warning opens it after a login, on the simulated device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * Robolectric's application, used as the context for the default shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The scan screen under test, built fresh in each setup from the intent the radiation warning
     * starts.
     */
    private ScanActivity scan;

    /**
     * Default uncaught-exception handler captured before setup and put back in teardown, so a
     * handler installed during a test does not reach later tests.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void openScanScreen() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Clears process-wide state left by earlier tests before anything is built.
        UserTestSupport.resetProcessState();
        // Binds the screen's ZeroMQ server to loopback on a port the system picks, so runs never
        // clash over a fixed port.
        ZeroMQServer.endpoint = "tcp://127.0.0.1:*";
        // rangeMin and levelMax are static and one test moves levelMax to 100, so both go back to
        // the full 0 to 255 range here.
        ScanActivity.rangeMin = 0;
        ScanActivity.levelMax = 255;
        // Arm time is in seconds (the settings test turns "3" into 3000 ms), so each scan here
        // lasts about one second.
        setPreference("pref_armtime", "1");
        UserTestSupport.addUser("admin", "secret", 1);
        // Logs admin in through the login screen; the intent it returns opens the radiation
        // warning.
        Intent warningIntent = UserTestSupport.login(UserTestSupport.launchLogin().get(), "admin", "secret");
        RadiationWarning warning = Robolectric.buildActivity(RadiationWarning.class, warningIntent).setup().get();
        // Accepting the warning makes it start the scan screen, whose intent is then read from the
        // warning's shadow.
        warning.findViewById(R.id.accept).performClick();
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(warning).getNextStartedActivity()).setup().get();
        // Setup returns only once the simulated device reports the screen connected.
        waitFor(() -> scan.deviceConnected);
    }

    @After
    public void closeScanScreen() {
        // The exit test has already shut the screen down and left handler null, so shutdown is not
        // run a second time.
        if (scan.handler != null) {
            scan.shutdown();
        }
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    private void setPreference(String key, String value) {
        // commit writes synchronously, so the screen sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private static String log() throws Exception {
        // Reads the whole activity log CSV from the root directory so a test can search it for a
        // line.
        return new String(Files.readAllBytes(new File(FileStructure.getRootDirectory() + "HBIActivityLog.csv").toPath()));
    }

    private static void clickDialog(int button) {
        // Acts on the latest alert dialog, so call it right after the dialog in question is shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the main looper's queued work so whatever the click posted has happened before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a name into the dialog the button opens and presses OK. */
    private void name(ImageButton button, String name) {
        button.performClick();
        input().setText(name);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText input() {
        // The dialogs of the name, item and save buttons use a bare EditText as their whole view,
        // hence the cast.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Presses start and waits until the scan's image is saved. */
    private void scanOnce() throws InterruptedException {
        // Remembers the current image row id; a changed id is the sign that the new image was
        // saved.
        long saved = scan.imageRowId;
        scan.startButton.performClick();
        // Waiting for the run to begin first keeps the next check from passing on the state left
        // by an earlier scan.
        waitFor(() -> scan.acquisitionRunning);
        // Both a new row id and an enabled record button are awaited, so a caller can press record
        // right away.
        waitFor(() -> scan.imageRowId != saved && scan.recordButton.isEnabled());
    }

    @Test
    public void openingStartsTheSimulatedDeviceAndTheServices() {
        // FemController is a singleton; the screen must hold that same instance, running in
        // simulated mode.
        assertTrue(FemController.getInstance().simulated);
        assertSame(FemController.getInstance(), scan.femController);
        // The status background is expected yellow right after connecting.
        assertEquals(Color.YELLOW, ((ColorDrawable) scan.statusText.getBackground()).getColor());
        assertTrue(new File(FileStructure.getRawDirectory()).isDirectory());
        assertNotNull(GpsTracker.getInstance());
        // The server thread the screen started is still alive here; the exit test checks that it
        // stops.
        assertTrue(scan.serverThread.isAlive());
        // nothing is scanned before a session is named
        assertFalse(scan.startButton.isEnabled());
    }

    @Test
    public void scanFillsTheImageWhileTheProgressRunsThenShowsTheFinalImage() throws Exception {
        // A session name comes first, since start stays disabled until one is set.
        name(scan.sessionNameButton, "S1");
        scan.startButton.performClick();
        // Pressing start shows startDialog, which must be gone once acquisition runs.
        assertTrue(scan.startDialog.isShowing());
        waitFor(() -> scan.acquisitionRunning);
        assertFalse(scan.startDialog.isShowing());
        assertEquals(View.VISIBLE, scan.progressBar.getVisibility());
        // The progress bar runs on a scale of 0 to 1000.
        assertEquals(1000, scan.progressBar.getMax());
        // Rasters arrive and are drawn while the scan runs, so the image fills before the end.
        waitFor(() -> scan.currentImage.getRastersPerImage() > 0 && scan.imageView.getDrawable() != null);

        // displayedImage being set and record being enabled together mark the end of the scan.
        waitFor(() -> scan.displayedImage != null && scan.recordButton.isEnabled());
        assertEquals(View.GONE, scan.progressBar.getVisibility());
        assertSame(scan.currentImage, scan.displayedImage);
        // The final bitmap has one row per raster, so its height equals getRastersPerImage.
        assertEquals(scan.currentImage.getRastersPerImage(),
                ((BitmapDrawable) scan.imageView.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void abortAndCancelEndALongScanEarly() throws Exception {
        // A 60 second arm time keeps the scan running long enough to abort it; the 30 second bound
        // below proves both scans ended early.
        setPreference("pref_armtime", "60");
        name(scan.sessionNameButton, "S1");
        long start = System.currentTimeMillis();
        scan.startButton.performClick();
        waitFor(() -> scan.acquisitionRunning);
        // Back during a scan asks for confirmation, and the positive button ends the scan with an
        // image still displayed.
        scan.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> scan.displayedImage != null && !scan.acquisitionRunning);

        scan.startButton.performClick();
        waitFor(() -> scan.acquisitionRunning);
        // Pressing start a second time while a scan runs offers to cancel it.
        scan.startButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> scan.displayedImage != null && !scan.acquisitionRunning);
        // Ending a scan clears acquisitionThread as well as acquisitionRunning.
        assertNull(scan.acquisitionThread);
        assertTrue(System.currentTimeMillis() - start < 30000);

        // a countdown whose elapsed time lands exactly on the duration ends the scan too
        new ProgressCountdownThread(scan, 0, 0);
        // Poses as a running acquisition so the countdown's ending can be seen clearing both
        // fields.
        scan.acquisitionThread = Thread.currentThread();
        scan.acquisitionRunning = true;
        long tick = System.currentTimeMillis();
        // Spins until the millisecond clock ticks, so the start computed next and the countdown's
        // own clock reading very likely share one millisecond; elapsed then equals the duration
        // exactly, e.g. now 5000, start 4000, elapsed 1000 of 1000.
        while (System.currentTimeMillis() == tick) {
        }
        // run is called on this thread rather than started, so its effect is visible to the
        // asserts at once.
        new ProgressCountdownThread(scan, System.currentTimeMillis() - 1000, 1000).run();
        assertFalse(scan.acquisitionRunning);
        assertNull(scan.acquisitionThread);
    }

    @Test
    public void namesDescriptionAndSuspiciousMark() throws Exception {
        name(scan.sessionNameButton, "S1");
        // With a session named, the item name defaults to Item1.
        assertEquals("Item1", scan.itemName);
        // The status shows session, item and the image count in brackets: [-] with no image yet,
        // [2] after two scans.
        assertEquals("S1  -  Item1  [-]", scan.statusText.getText().toString());
        assertTrue(scan.startButton.isEnabled());
        name(scan.sessionNameButton, "S2");
        // Naming the session S1 again after switching to S2 leaves S2 in place.
        name(scan.sessionNameButton, "S1");
        assertEquals("S2", scan.sessionName);
        name(scan.itemNameButton, "Bag");
        assertEquals("Bag", scan.itemNameText.getText().toString());

        scanOnce();
        // Renaming the item to the name it already has keeps the record button enabled.
        name(scan.itemNameButton, "Bag");
        assertTrue("an existing item leaves the screen as it is", scan.recordButton.isEnabled());

        // The save button opens a text dialog whose OK stores the item's description in the
        // database.
        scan.saveButton.performClick();
        input().setText("red bag");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("red bag", DatabaseHelper.imageTable.getItemDescription(scan.itemRowId));

        scan.recordButton.performClick();
        // imageRowKey identifies the current image for the suspicious flag; it is kept to check
        // later that this image stays marked.
        long marked = scan.imageRowKey;
        assertTrue(DatabaseHelper.imageTable.isImageSuspicious(marked));
        scanOnce();
        // The record button's selected state follows the mark, and each new scan starts with it
        // cleared.
        assertFalse("a new scan starts unmarked", scan.recordButton.isSelected());
        // Two presses mark and then unmark the new image, leaving the earlier one marked.
        scan.recordButton.performClick();
        scan.recordButton.performClick();
        assertFalse(DatabaseHelper.imageTable.isImageSuspicious(scan.imageRowKey));
        assertTrue(DatabaseHelper.imageTable.isImageSuspicious(marked));
    }

    @Test
    public void eachScanIsSavedAsFilesAndRowsWithItsHeaderAndLevels() throws Exception {
        // Run time is read before the scans; two one-second scans must add at least two to it.
        int runTime = FemController.getInstance().getRunTime();
        name(scan.sessionNameButton, "S1");
        scanOnce();
        // The first startSource log line records the requested 120 kV and 42 uA.
        assertEquals("requested 120.0kV current 42.0uA", ShadowLog.getLogsForTag("startSource").get(0).msg);
        // Each row pairs a seek bar id with a target: range 52 and level 102.
        for (int[] bar : new int[][]{{R.id.rangeSeekBar, 52}, {R.id.levelSeekBar, 102}}) {
            SeekBar seekBar = (SeekBar) scan.findViewById(bar[0]);
            seekBar.setProgress(bar[1]);
            // setProgress does not call onStopTrackingTouch, so the listener is called directly,
            // as when a finger lifts.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        }
        scanOnce();
        // buildBitmap with the same raster count and the two bar values must reproduce the bitmap
        // on screen exactly.
        assertTrue("the final image is drawn at the bars' levels", scan.buildBitmap(scan.currentImage.getRastersPerImage(), 52, 102)
                .sameAs(((BitmapDrawable) scan.imageView.getDrawable()).getBitmap()));
        assertTrue(FemController.getInstance().getRunTime() >= runTime + 2);
        assertEquals("image2", scan.imageNameText.getText().toString());
        assertEquals("S1  -  Item1  [2]", scan.statusText.getText().toString());
        // Each scan is saved as session_item_imageN in the TIFF, JPEG and raw directories.
        for (String base : new String[]{"S1_Item1_image1", "S1_Item1_image2"}) {
            String tiff = FileStructure.getTiffDirectory() + base + ".tiff";
            // The TIFF header holds the acquisition time, at least the one-second arm time.
            assertTrue(Image.fromTiff(tiff).getAcquisitionNumSeconds() >= 1f);
            assertTrue(new File(FileStructure.getJpegDirectory() + base + ".jpg").length() > 0);
            File csv = new File(FileStructure.getRawDirectory() + base + ".csv");
            // The raw CSV's content is awaited, since it may not be written yet when the scan
            // ends.
            waitFor(() -> csv.length() > 0);
            String header = new String(Files.readAllBytes(csv.toPath()));
            // Header values are in base units: 120 kV becomes 120000.0 V and 42 uA becomes 4.2E-5
            // A.
            for (String line : new String[]{HeaderKey.CHOPPERREQUESTEDRPM + " 2250", HeaderKey.CHOPPERSLOT4SLOPE + " 0.5",
                    HeaderKey.SOURCEREQUESTEDVOLTAGE + " 120000.0", HeaderKey.SOURCEREQUESTEDCURRENT + " 4.2E-5"}) {
                assertTrue(line, header.contains(line));
            }
            // The header must not report a transfer size of 0.
            assertFalse(header.contains(HeaderKey.TRANSFERSIZE + " 0"));
        }
        String base = "S1_Item1_image2";

        SessionDatabase db = DatabaseHelper.imageTable;
        long sessionId = db.getSessionId("S1");
        // Both scans are stored under one session and one item.
        assertEquals(2, db.getNumberOfImages(sessionId, db.getItemId("Item1", sessionId)));
        assertEquals("image2", db.getImageName(scan.imageRowId));
        assertTrue(db.getThumbnailImage(scan.imageRowId).length > 0);
        // Each scan's log line holds user, action, session, item and image name.
        assertTrue(log().contains("admin, Scan, S1, Item1, image2"));
    }

    @Test
    public void displayLevelsPaletteOverlayPanelAndZoom() throws Exception {
        // Before any image exists, the overlay toggle shows a warning dialog and stays off.
        scan.overlayToggle.performClick();
        assertFalse("no image yet: a warning instead", scan.overlayToggle.isSelected());
        assertNotNull(ShadowDialog.getLatestDialog());

        name(scan.sessionNameButton, "S1");
        scanOnce();
        Object before = scan.imageView.getDrawable();
        SeekBar level = (SeekBar) scan.findViewById(R.id.levelSeekBar);
        level.setProgress(100);
        shadowOf(level).getOnSeekBarChangeListener().onStopTrackingTouch(level);
        // Lifting the level bar stores its progress in the static levelMax and replaces the
        // drawable with a redrawn image.
        assertEquals(100, ScanActivity.levelMax);
        assertNotSame(before, scan.imageView.getDrawable());

        scan.colorButton.performClick();
        // Choosing the jet entry from the color popup sets the palette.
        scan.colorPopupMenu.getMenu().performIdentifierAction(R.id.jet, 0);
        assertEquals(Colormap.JET, scan.colorScheme);

        scan.overlayToggle.performClick();
        assertEquals(View.VISIBLE, scan.overlayTop.getVisibility());
        scan.panelToggle.performClick();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.controlPanel).getVisibility());

        // The fitted matrix is copied, so later changes to the view's matrix leave this baseline
        // intact.
        Matrix fitted = new Matrix(scan.imageView.getImageMatrix());
        // A two-finger spread on the image frame must change the image matrix.
        pinch(scan.findViewById(R.id.scanImageFrame));
        assertFalse(fitted.equals(scan.imageView.getImageMatrix()));
    }

    /**
     * Puts a first finger at (100,100) and a second at (150,150), about 70.7 px apart, then moves
     * them to (50,50) and (200,200), about 212.1 px apart, a threefold spread.
     */
    private static void pinch(View frame) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100, 150));
        // The index of the new pointer, 1, is shifted into the action's pointer-index bits.
        frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150));
        frame.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 50, 200));
    }

    /**
     * Builds an event with pointer 0 at (a,a) and pointer 1 at (b,b), their ids 0 and 1.
     */
    private static MotionEvent touch(long t, int action, float a, float b) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = a;
        coords[0].y = a;
        coords[1].x = b;
        coords[1].y = b;
        // The first down carries only pointer 0; later events carry both, and obtain reads just
        // the first count entries of each array.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // Down time and event time are both t; meta state, buttons, device, edge flags, source and
        // flags are 0, and both precisions are 1.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void motorAndLaserTogglesAndTheIdleAutoStop() throws Exception {
        // The scan light toggle also turns on the flashlight preference.
        scan.scanLightToggle.performClick();
        assertTrue(scan.scanLightToggle.isSelected());
        assertTrue(AppPreferences.getInstance().isFlashlightEnabled());
        scan.laserToggle.performClick();
        assertTrue(scan.laserToggle.isSelected());

        // the chopper keeps running after a scan until it has idled for the chopper time
        name(scan.sessionNameButton, "S1");
        scanOnce();
        // 300 ms after a scan the chopper is still running under the default chopper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(scan.femController.isChopperRunning());
        // With a chopper time of 0, the next idle period stops the chopper and leaves the screen
        // awaiting the motor.
        setPreference("pref_choppertime", "0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(scan.femController.isChopperRunning());
        assertTrue(scan.awaitingMotor);
    }

    @Test
    public void exitAsksThenLogsOutAndShutsDown() throws Exception {
        scan.onBackPressed();
        // Declining the exit dialog keeps the screen open.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(scan.isFinishing());

        scan.onBackPressed();
        // Confirming exit finishes the screen, clears handler, logs the user out, writes a Logout
        // line and lets the server thread end.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(scan.isFinishing());
        assertNull(scan.handler);
        assertNull(DatabaseHelper.userTable.getLoggedInUserName());
        assertTrue(log().contains("admin, Logout"));
        waitFor(() -> !scan.serverThread.isAlive());
    }

    @Test
    public void menuOpensEachScreenWithItsExtras() throws Exception {
        name(scan.sessionNameButton, "S1");
        scanOnce();
        long sessionId = DatabaseHelper.imageTable.getSessionId("S1");
        // Each row pairs a menu item with the screen its intent must name.
        Object[][] entries = {
                {R.id.menu_sessions, CardViewSessionActivity.class},
                {R.id.menu_review_images, ReviewImagesActivity.class},
                {R.id.menu_compare_image, CardViewChooseImageActivity.class},
                {R.id.menu_user_admin, UserAdminNavigationDrawer.class},
                {R.id.menu_settings, SettingsActivity.class},
                {R.id.menu_user_settings, UserSettingsActivity.class},
                {R.id.menu_fpga_diag, FpgaDiagActivity.class},
                {R.id.menu_send_log, SendLog.class},
                {R.id.menu_preferences, NewSettingsActivity.class},
                {R.id.menu_parallel_view, ParallelViewActivity.class}};
        for (Object[] entry : entries) {
            assertTrue(shadowOf(scan).clickMenuItem((Integer) entry[0]));
            Intent intent = shadowOf(scan).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // Review and compare receive the current session and item ids; getLongExtra returns 0
            // for a missing extra, which fails the check.
            if (entry[1] == ReviewImagesActivity.class || entry[1] == CardViewChooseImageActivity.class) {
                assertEquals(sessionId, intent.getLongExtra("sessionId", 0));
                assertEquals(scan.itemRowId, intent.getLongExtra("itemId", 0));
            }
            // Only the compare screen also receives the current image id.
            if (entry[1] == CardViewChooseImageActivity.class) {
                assertEquals(scan.imageRowId, intent.getLongExtra("imageId", 0));
            }
        }
        // System check opens a dialog titled with the system_check string instead of a screen.
        assertTrue(shadowOf(scan).clickMenuItem(R.id.menu_system_check));
        assertEquals(scan.getString(R.string.system_check),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
