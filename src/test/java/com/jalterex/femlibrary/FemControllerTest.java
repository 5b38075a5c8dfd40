/*
 * Exercises the instrument library under Robolectric in three areas: loading instrument parameters
 * from the configuration folder, the running time the controller keeps across device starts, and
 * the controller's register arithmetic. Parameters live in static fields of InstrumentParams and
 * ChopperWheelParams. setUp nulls them before each test, and the encrypted-file test nulls them
 * again between loads to prove the second load reads the file. The register test runs on a
 * subclass whose registers are a map, so it needs no USB device. startDevice goes through the real
 * USB start and pumps the main looper until a callback fires.
 */
package com.jalterex.femlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalterex.utilslibrary.FileStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FemControllerTest {
	private Activity activity;
	private String configDir;
	private File plainFile;
	private File encryptedFile;

	/**
	 * Each test gets a created activity and fresh folders; the two File objects name the plain and
	 * encrypted forms of the same parameter file.
	 */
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
	public void paramsLoadFromEncryptedFile() throws Exception {
		InputStream asset = activity.getAssets().open("instrument_params.xml");
		String xml = new String(asset.readAllBytes(), "UTF-8");
		asset.close();
		// The asset's serial and rpm are changed so the later asserts can tell the loaded values
		// came from this file and not from defaults.
		Files.write(plainFile.toPath(), xml.replace("<serialNumber>0000</serialNumber>\n    <oneHanded",
				"<serialNumber>HBE-7</serialNumber>\n    <oneHanded").replace("<rpm>2250", "<rpm>2000").getBytes("UTF-8"));
		// a plain file is encrypted into the .hbe and removed
		new InstrumentParamLoader(configDir, activity);
		assertFalse(plainFile.exists());
		// Decoded as ISO-8859-1 so each byte becomes one character; the serial must not appear
		// anywhere in the stored bytes.
		assertFalse(new String(Files.readAllBytes(encryptedFile.toPath()), "ISO-8859-1").contains("HBE-7"));
		clearParams();
		// The statics were just cleared, so these values can only come from decrypting the .hbe
		// file.
		new InstrumentParamLoader(configDir, activity);
		assertEquals("HBE-7", InstrumentParams.serialNumber);
		assertEquals(Integer.valueOf(2000), ChopperWheelParams.rpm);
		assertFalse(plainFile.exists());
		assertTrue(encryptedFile.exists());
	}

	@Test
	public void damagedEncryptedFileLoadsNothing() throws Exception {
		// Content that is not valid encrypted data: the loader must set no parameter and write no
		// plain file.
		Files.write(encryptedFile.toPath(), "not encrypted".getBytes("UTF-8"));
		new InstrumentParamLoader(configDir, activity);
		assertEquals(null, ChopperWheelParams.rpm);
		assertEquals(null, InstrumentParams.serialNumber);
		assertFalse(plainFile.exists());
	}

	@Test
	public void runTimeAddsUpAndIsKept() throws Exception {
		startDevice();
		// Run time sums the timer values: 1.5 plus 2.5 gives 4, and a fresh start reads the same 4
		// back.
		FemController.getInstance().setTimerValue(1.5f);
		FemController.getInstance().setTimerValue(2.5f);
		assertEquals(Integer.valueOf(4), FemController.getInstance().getRunTime());
		startDevice();
		assertEquals(Integer.valueOf(4), FemController.getInstance().getRunTime());
	}

	@Test
	public void registerValuesDecodeAndShortTablesInterpolate() {
		RegisterMap board = new RegisterMap(activity);
		// chopper count 0x00089000: the low word has its top bit set
		board.registers.put(52, (short) 0x0008);
		board.registers.put(50, (short) 0x9000);
		// 0x0008 shifted up 16 bits, combined with 0x9000, gives 0x89000. As a Java short the low
		// word is negative, so it has to be masked rather than sign-extended.
		assertEquals(0x89000, board.getChopperRate());

		// 500 V is written as code 64 and reads back as 64 / 128 of the 990 V range
		board.setChanAVoltage(500f);
		assertEquals(64, (int) board.registers.get(18));
		assertEquals(495f, board.getPmtVoltageA(), 0.5f);

		// a two-entry rolloff table stretched to four pixels
		board.setPixelsPerRaster(4);
		board.loadNormTable((short) 0x1000, new short[] {100, 200}, 512);
		// Stretching from 100 to 200, the middle position gets 150 and the last position repeats
		// the last entry.
		assertArrayEquals(new short[] {100, 150, 200, 200}, board.samples);
	}

	/** a board whose registers are a map, for the register arithmetic without the USB device */
	private static class RegisterMap extends FemController {
		/**
		 * Register address to last written value; an unwritten address reads as 0.
		 */
		final Map<Integer, Short> registers = new HashMap<Integer, Short>();
		/**
		 * The first numVals values of the most recent writeSamples call.
		 */
		short[] samples;

		RegisterMap(Activity parent) {
			super(parent);
		}

		@Override
		public short readRegister(short addr) {
			Short value = registers.get((int) addr);
			return value == null ? 0 : value;
		}

		@Override
		public void writeRegister(short addr, short val) {
			registers.put((int) addr, val);
		}

		@Override
		public void writeSamples(short addr, short[] vals, int numVals) {
			samples = Arrays.copyOf(vals, numVals);
		}
	}

	/** loads the parameters and starts the device as the scan screen does */
	private void startDevice() throws Exception {
		new InstrumentParamLoader(configDir, activity);
		final boolean[] ran = new boolean[1];
		// Both callbacks set the same flag, so the wait ends on whichever one is called.
		FpgaLoader.startUsbDevice(activity, () -> ran[0] = true, () -> ran[0] = true, FileStructure.getRootDirectory());
		waitFor(() -> ran[0]);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Pumps the main looper every 10 ms until the condition holds or ten seconds pass. On
		// timeout it returns without failing, and the caller's assertions then report the result.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void clearParams() {
		InstrumentParams.serialNumber = null;
		ChopperWheelParams.rpm = null;
	}
}
