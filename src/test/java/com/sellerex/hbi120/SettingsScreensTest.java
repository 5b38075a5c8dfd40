/*
 * Checks the settings, preferences and user settings screens against the simulated device, which
 * is started before each test in the scan screen's order: directories, preferences, activity
 * logger, instrument parameters, then the USB device. Setup waits for the USB device's connected
 * callback. Each screen is built from a plain intent, and the main looper is idled after every
 * click. A test can then read the device's flags, modes and chopper state and the static fields
 * the screens set. The helpers are static and rely on the static app, so startDevice must run
 * before open.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.FpgaLoader;
import com.jalterex.femlibrary.InstrumentParamLoader;
import com.jalterex.femlibrary.Util;
import com.jalterex.utilslibrary.FileStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, preferences and user settings screens, opened with the intents of the scan
 * screen's menu, on the simulated device that the scan screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Set by startDevice and used by open; static so the static helpers can reach it.
     */
    static Application app;
    FemController device;

    @Before
    public void startSimulatedDevice() throws Exception {
        device = startDevice();
    }

    /** What the scan screen does on start: folders, instrument parameters, then the FEM board. */
    static FemController startDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears process state left by earlier tests before anything is created.
        UserTestSupport.resetProcessState();
        // A bare activity serves as the context the directory and parameter loaders need.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileStructure.createDirectories(host, true);
        new AppPreferences(host);
        new ActivityLogger(app);
        new InstrumentParamLoader(FileStructure.getConfigurationDirectory(), host);
        // One-element array, as the callback lambda can only capture effectively final locals; the
        // second callback fails the test if no device connects.
        boolean[] connected = new boolean[1];
        FpgaLoader.startUsbDevice(host, () -> connected[0] = true, () -> fail("no hardware here"),
                FileStructure.getRootDirectory());
        // Returns only after the connected callback has run.
        waitFor(() -> connected[0]);
        return FemController.getInstance();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up with a failed assertion after 60 seconds.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass runs the main looper's queued work, then sleeps 20 ms so background
            // threads can progress.
            idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // The same kind of intent the scan screen's menu sends, then idled so posted work settles.
        T activity = Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
        idle();
        return activity;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void switchesDriveTheDeviceAndTheirLabels() {
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals("OFF", text(settings, R.id.simText));
        // After these three switches the aux, scan and sync flags are all set and the labels read
        // ON.
        click(settings, R.id.motorSim);
        click(settings, R.id.dataSim);
        click(settings, R.id.dataSim2);
        assertTrue(device.isAuxFlag() && device.isScanFlag() && device.isSyncFlag());
        assertEquals("ON", text(settings, R.id.simText));
        assertEquals("ON", text(settings, R.id.dataText2));
        // A second click on the data switch turns its label back to OFF.
        click(settings, R.id.dataSim);
        assertEquals("OFF", text(settings, R.id.dataText));

        assertEquals("Chan A+B", text(settings, R.id.inputSelector));
        // Each click steps Chan A+B to Chan A to Chan B; at Chan B the raster mode is 2.
        click(settings, R.id.inputSelector);
        assertEquals("Chan A", text(settings, R.id.inputSelector));
        click(settings, R.id.inputSelector);
        assertEquals("Chan B", text(settings, R.id.inputSelector));
        assertEquals(2, device.getRasterMode());

        // The motor button starts and stops the chopper, red while it runs and green once stopped.
        click(settings, R.id.motorEnaButton);
        assertTrue(device.isChopperRunning());
        assertEquals(Color.RED, ((ColorDrawable) settings.findViewById(R.id.motorEnaButton).getBackground()).getColor());
        click(settings, R.id.motorEnaButton);
        assertFalse(device.isChopperRunning());
        assertEquals(Color.GREEN, ((ColorDrawable) settings.findViewById(R.id.motorEnaButton).getBackground()).getColor());
    }

    @Test
    public void optionBoxesLatchAcrossScreens() {
        SettingsActivity settings = open(SettingsActivity.class);
        // Both boxes set flags in Util that outlive the screen; the reopened screen shows dev
        // checked, and a second csv click clears pin174Active.
        click(settings, R.id.devCheckBox);
        click(settings, R.id.csvCheckBox);
        assertTrue(Util.pin171Latched && Util.pin174Active);
        SettingsActivity again = open(SettingsActivity.class);
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.devCheckBox)).isChecked());
        click(again, R.id.csvCheckBox);
        assertFalse(Util.pin174Active);
    }

    @Test
    public void pixelModeReconfiguresTheDeviceAndRestartsTheChopper() {
        SettingsActivity settings = open(SettingsActivity.class);
        // Pixels are zeroed and the motor started so the selection's effect shows: position 0
        // gives 300 pixels, a running chopper and pixelListSelection 0.
        device.setPixelsPerRaster(0);
        click(settings, R.id.motorEnaButton);
        ((WrapperSpinner) settings.findViewById(R.id.pixelList)).setSelection(0);
        assertEquals(300, device.getPixelsPerRaster());
        assertTrue(device.isChopperRunning());
        assertEquals(0, SettingsActivity.pixelListSelection);
    }

    @Test
    public void changedPreferenceIsWhatAppPreferencesReturns() {
        NewSettingsActivity screen = open(NewSettingsActivity.class);
        AppPreferences prefs = AppPreferences.getInstance();
        // Defaults before any change: laser mode is not two, flashlight is off, and arm time is
        // 15000 ms.
        assertFalse(prefs.isLaserModeTwo());
        assertFalse(prefs.isFlashlightEnabled());
        assertEquals(15000, prefs.getArmTimeMillis());

        // The preference fragment sits in the content view.
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("pref_laser")).setValue("2");
        ((CheckBoxPreference) fragment.findPreference("pref_flashlight")).setChecked(true);
        ((android.preference.EditTextPreference) fragment.findPreference("pref_armtime")).setText("3");
        // AppPreferences returns the new values at once; arm time "3" is in seconds, so 3 × 1000 =
        // 3000 ms.
        assertTrue(prefs.isLaserModeTwo());
        assertTrue(prefs.isFlashlightEnabled());
        assertEquals(3000, prefs.getArmTimeMillis());
        // The version entry's summary is the screen's static versionName.
        assertEquals(NewSettingsActivity.versionName, fragment.findPreference("pref_version").getSummary());
    }

    @Test
    public void laserModeButtonsSetAutoShutdown() {
        UserSettingsActivity screen = open(UserSettingsActivity.class);
        click(screen, R.id.laserOnDuringScanRadioButton);
        // autoShutdown is a private device field read by reflection: laser on during scan sets it,
        // and both the off and on buttons clear it.
        assertTrue(ReflectionHelpers.<Boolean>getField(device, "autoShutdown"));
        click(screen, R.id.laserOffRadioButton);
        assertFalse(ReflectionHelpers.<Boolean>getField(device, "autoShutdown"));
        click(screen, R.id.laserOnDuringScanRadioButton);
        click(screen, R.id.laserOnRadioButton);
        assertFalse(ReflectionHelpers.<Boolean>getField(device, "autoShutdown"));
    }
}
