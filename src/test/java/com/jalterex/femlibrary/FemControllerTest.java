package com.jalterex.femlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.jalterex.utilslibrary.FileStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FemControllerTest {
	private Activity activity;
	private String configDir;
	private File plainFile;
	private File encryptedFile;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(FileStructure.createDirectories(activity, true));
		configDir = FileStructure.getConfigurationDirectory();
		plainFile = new File(configDir + "instrument_params.xml");
		encryptedFile = new File(configDir + "instrument_params.hbe");
		clearParams();
	}

	@Test
	public void deviceStartsSimulatedAndSaysSo() throws Exception {
		final boolean[] ran = startDevice();
		assertTrue(ran[0]);
		assertFalse(ran[1]);
		assertTrue(FemController.getInstance().simulated);
		assertTrue(FpgaLoader.succeeded);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(progress).hasBeenDismissed());
	}

	@Test
	public void sourceStartsAndStops() throws Exception {
		startDevice();
		FemController fc = FemController.getInstance();
		fc.startSource(70f, 20f);
		assertTrue(sourceActive(fc));
		fc.stopSource();
		assertFalse(sourceActive(fc));
	}

	@Test
	public void chopperWheelStarts() throws Exception {
		startDevice();
		FemController fc = FemController.getInstance();
		assertTrue(fc.startChopperWheel());
		assertTrue(fc.isChopperRunning());
	}

	@Test
	public void collectionProducesRastersThenEnds() throws Exception {
		startDevice();
		FemController fc = FemController.getInstance();
		int size = fc.computeTransferSize();
		int rasters = size / fc.getPixelsPerRaster();
		Recorder collector = new Recorder();
		collector.finishAfter = 3;
		collector.start2(70f, 20f);
		assertEquals(Arrays.asList("prepare", "raster 0 " + size + " true", "raster " + rasters + " " + size + " true",
				"raster " + 2 * rasters + " " + size + " true", "received", "stopped false"), collector.events);
		assertFalse(sourceActive(fc));
	}

	@Test
	public void collectionStopsOnSourceErrorLimitFailureAndInterrupt() throws Exception {
		startDevice();
		FemController fc = FemController.getInstance();
		int size = fc.computeTransferSize();

		Recorder sourceError = new Recorder();
		sourceError.sourceFails = true;
		sourceError.start2(70f, 20f);
		assertEquals(Arrays.asList("prepare", "raster 0 " + size + " true", "received", "stopped false"), sourceError.events);

		Recorder limited = new Recorder();
		InstrumentParams.scanHardStopSeconds = 0;
		limited.start2(70f, 20f);
		assertEquals(Arrays.asList("limit", "received", "stopped false"),
				limited.events.subList(limited.events.size() - 3, limited.events.size()));
		InstrumentParams.scanHardStopSeconds = 30;

		Recorder failing = new Recorder();
		failing.readFails = true;
		failing.start2(70f, 20f);
		assertEquals(Arrays.asList("prepare", "received", "stopped false"), failing.events);
		assertFalse(sourceActive(fc));

		final Recorder endless = new Recorder();
		Thread worker = new Thread(() -> endless.start2(70f, 20f));
		worker.start();
		waitFor(() -> endless.events.size() > 2);
		worker.interrupt();
		worker.join(5000);
		assertFalse(worker.isAlive());
		assertEquals("stopped false", endless.events.get(endless.events.size() - 1));
		assertFalse(sourceActive(fc));
	}

	@Test
	public void paramsLoadFromShippedAsset() {
		new InstrumentParamLoader(configDir, activity);
		assertEquals(Integer.valueOf(2250), ChopperWheelParams.rpm);
		assertEquals(0.5f, ChopperWheelParams.slot4Slope, 0f);
		assertEquals(Integer.valueOf(0), ChopperWheelParams.slot4Intercept);
		assertEquals(120000f, SourceParams.maxVoltage, 0f);
		assertEquals(Integer.valueOf(10), SourceParams.systemCheckRunTimeSeconds);
		assertEquals(500f, DetectorParams.chanBVoltage, 0f);
		assertEquals("0000", InstrumentParams.serialNumber);
		assertEquals("Default Params file used. Should be Customized.", ShadowToast.getTextOfLatestToast());
		assertFalse(plainFile.exists());
	}

	@Test
	public void paramsLoadFromEncryptedFile() throws Exception {
		InputStream asset = activity.getAssets().open("instrument_params.xml");
		String xml = new String(asset.readAllBytes(), "UTF-8");
		asset.close();
		Files.write(plainFile.toPath(), xml.replace("<serialNumber>0000</serialNumber>\n    <oneHanded",
				"<serialNumber>HBE-7</serialNumber>\n    <oneHanded").replace("<rpm>2250", "<rpm>2000").getBytes("UTF-8"));
		// a plain file is encrypted into the .hbe and removed
		new InstrumentParamLoader(configDir, activity);
		assertFalse(plainFile.exists());
		assertFalse(new String(Files.readAllBytes(encryptedFile.toPath()), "ISO-8859-1").contains("HBE-7"));
		clearParams();
		new InstrumentParamLoader(configDir, activity);
		assertEquals("HBE-7", InstrumentParams.serialNumber);
		assertEquals(Integer.valueOf(2000), ChopperWheelParams.rpm);
		assertFalse(plainFile.exists());
		assertTrue(encryptedFile.exists());
	}

	@Test
	public void damagedEncryptedFileLoadsNothing() throws Exception {
		Files.write(encryptedFile.toPath(), "not encrypted".getBytes("UTF-8"));
		new InstrumentParamLoader(configDir, activity);
		assertEquals(null, ChopperWheelParams.rpm);
		assertEquals(null, InstrumentParams.serialNumber);
		assertFalse(plainFile.exists());
	}

	@Test
	public void runTimeAddsUpAndIsKept() throws Exception {
		startDevice();
		FemController.getInstance().setTimerValue(1.5f);
		FemController.getInstance().setTimerValue(2.5f);
		assertEquals(Integer.valueOf(4), FemController.getInstance().getRunTime());
		startDevice();
		assertEquals(Integer.valueOf(4), FemController.getInstance().getRunTime());
	}

	/** loads the parameters and starts the device as the scan screen does; returns {sim ran, hardware ran} */
	private boolean[] startDevice() throws Exception {
		new InstrumentParamLoader(configDir, activity);
		final boolean[] ran = new boolean[2];
		FpgaLoader.startUsbDevice(activity, () -> ran[0] = true, () -> ran[1] = true, FileStructure.getRootDirectory());
		waitFor(() -> ran[0] || ran[1]);
		return ran;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static boolean sourceActive(FemController fc) throws Exception {
		Field field = FemController.class.getDeclaredField("sourceActive");
		field.setAccessible(true);
		return field.getBoolean(fc);
	}

	private static void clearParams() {
		InstrumentParams.serialNumber = null;
		ChopperWheelParams.rpm = null;
		ChopperWheelParams.slot4Slope = null;
		ChopperWheelParams.slot4Intercept = null;
		SourceParams.maxVoltage = 0;
		SourceParams.systemCheckRunTimeSeconds = null;
		DetectorParams.chanBVoltage = 0;
	}

	static class Recorder extends ImageCollector {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		int finishAfter = -1;
		int rastersRead = 0;
		boolean sourceFails;
		boolean readFails;

		@Override
		public void prepare() {
			events.add("prepare");
		}

		@Override
		public short[] readRaster(int rasterIndex, int length) {
			if (readFails) {
				throw new IllegalStateException("no data");
			}
			return new short[length];
		}

		@Override
		public void onRasterRead(int sampleNumber, short[] raster, int length) {
			rastersRead++;
			events.add("raster " + sampleNumber + " " + length + " " + isRunning());
		}

		@Override
		public boolean isFinished() {
			return rastersRead == finishAfter;
		}

		@Override
		public boolean shouldRestart() {
			return sourceFails;
		}

		@Override
		public void onLimitReached() {
			events.add("limit");
		}

		@Override
		public void onReceiveFinished() {
			events.add("received");
		}

		@Override
		public void onStopped() {
			events.add("stopped " + isRunning());
		}
	}
}
