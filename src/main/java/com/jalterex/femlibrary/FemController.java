/*
 * Drives one FEM board through two FTDI FT4222 devices: the GPIO lines of one and the SPI master
 * of the other, which carries every FPGA register read and write. Opening goes through
 * getDeviceInformation or initialize, loadFpgaImage programs the FPGA, configure stores
 * acquisition parameters, and startChopperWheel, startSource and setupImageAcquisition come before
 * fifoPreload and repeated getRaster calls. Register access needs an open device, and
 * setupImageAcquisition and getRaster need the values stored by configure. Each SPI transfer shown
 * is bracketed by SemaphoreLock acquires, and raster reads refresh the fields statusWord,
 * fifoDepth and dataReady that the status queries then read.
 */
package com.jalterex.femlibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;
import com.ftdi.j2xx.ft4222.FT_4222_Device;
import com.ftdi.j2xx.ft4222.FT_4222_Gpio;
import com.ftdi.j2xx.ft4222.FT_4222_Spi_Master;
import com.ftdi.j2xx.interfaces.SpiMaster;
import com.jalterex.utilslibrary.SimulationSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Controls a single FEM device through its FTDI SPI and GPIO interfaces.
 */
public class FemController {

	/**
	 * Set from the Activity given to the constructor and passed to every FTDI driver call that
	 * needs a Context.
	 */
	private Context context;

	/**
	 * Holds the most recently constructed controller, so getInstance returns null until the
	 * constructor has run once and the latest instance after that.
	 */
	private static FemController instance;

	/**
	 * Starts as NSI and is switched to MOXTEK only by loadFpgaImage when the FPGA version is above
	 * 200; it selects the DAC scaling and the start sequence.
	 */
	private Manufacturer sourceType = Manufacturer.NSI;

	private BroadcastReceiver usbReceiver = null;
	private String libraryVersion;
	private String chipType;
	private D2xxManager driver = null;
	/**
	 * Drives GPIO line port high; gpio is null until openDevice has run, so calling this earlier
	 * throws a NullPointerException.
	 */
	public void enableChannel(int port) {
		gpio.write(port, true);
		
	}
	private FT_4222_Gpio gpio = null;
	/**
	 * SPI master obtained in openDevice; every register access, raster read and image load goes
	 * through it.
	 */
	SpiMaster fpgaChannel = null;
	/**
	 * Tracks which clock setting setRegisterClock last gave the SPI master, so register helpers
	 * know whether to switch it on first.
	 */
	private boolean registerClockOn = false;
	private boolean acquireEnabled = false;
	private boolean scanEnabled = false;
	private boolean syncEnabled = false;
	/**
	 * Selects the raster read address in getRaster; the default 3 selects 0x80A0.
	 */
	private int rasterMode = 3;
	/**
	 * Filled by readFpgaVersion; gates the decimator gain register (51 and up) and the watchdog
	 * check in startSource (45 and up), and is -1 in simulation.
	 */
	private int fpgaVersion = 0;
	/**
	 * Set by readRaster once an exposure has begun on a new FPGA and cleared by
	 * stopImageCollection; while true, status comes from the last raster's status word instead of
	 * register reads.
	 */
	public boolean dataReady = false;
	/**
	 * Set by beginExposure and cleared by endExposure; readRaster only sets dataReady while this
	 * is true.
	 */
	private boolean sourceStarted = false;
	/**
	 * Opened at driver index 1 and used for GPIO; ftDeviceSecond below is index 0 and used for
	 * SPI.
	 */
	private FT_Device ftDevice;
	private FT_Device ftDeviceSecond;

	private int deviceCount = 0;
	private D2xxManager.FtDeviceInfoListNode[] deviceList;
	private int fpgaLoadPort = 3; // GPIO port toggled around FPGA loading

	/**
	 * Microseconds per raster, set from an rpm in configure or from setChopperRpm; getRaster and
	 * computeTransferSize divide by it or scale with it.
	 */
	private int rasterPeriod;
	/**
	 * Fixed transfer window; computeTransferSize divides it by rasterPeriod.
	 */
	private int transferPeriodUs = 80000;
	/**
	 * Copy of fifoDepth taken after each getRaster, exposed to callers.
	 */
	public int availableSamples = 0;
	public int rasterCount = 0; 
	public boolean autoRange = false;
	private boolean chopperRunning = false;
	/**
	 * FIFO fill level shared by three paths: readRaster stores the word after the samples,
	 * fifoPreload stores polled register 114 values, and getRaster uses it to size its wait.
	 */
	int fifoDepth;
	private short auxStatus;
	/**
	 * Status word from the trailing bytes of a new-FPGA raster read, or from register 22 via
	 * pollStatus; the tube, safety and trigger queries test its bits.
	 */
	private short statusWord;
	private boolean sourceActive = false;
	public boolean simulated = false;
	/**
	 * When true, beginExposure calls setHvState(false) and endExposure clears bits 0-2 of register
	 * 20.
	 */
	private boolean autoShutdown = false;
	/**
	 * Static, so it is shared by every instance; loadFpgaImage sets it for versions 43 and up and
	 * the shown code only ever assigns true.
	 */
	private static boolean newFpga = false;

	// counter clock used to measure the chopper period
	private float rpmScale = 20000000;

	private float voltageLimit;
	/**
	 * Only turnOnSafetyLeds reads it: a value above zero lets the LED register be written, and the
	 * default 0 leaves it untouched.
	 */
	private float safetyLimit;

	private float chanAVoltage;
	private float chanBVoltage;
	/**
	 * Speed that startChopperWheel sets and waits for, stored by configure.
	 */
	private int targetRpm;

	// parameters initialized in configure()
	private int pixelsPerRaster;
	private int averagerControl;
	private int transferSize; 
	private int decimatorGain;
	private int adcDivisor;

	private boolean initialized = false;

	private String rolloffPath;

	/**
	 * Created by configure; setTimerValue and getRunTime skip it while it is still null.
	 */
	private RunStatistics exposureTimer;


	/**
	 * Builds a 16-bit word from two bytes; the 0x00FF mask stops a negative lsb from
	 * sign-extending over the msb. Example: msb 0x12 and lsb 0xF0 (-16 as a byte) give 0x12F0
	 * rather than 0xFFF0.
	 */
	short combineBytes(byte msb, byte lsb) {
		short combined;
		combined = msb;
		combined <<= 8;
		combined |= (short) (0x00FF & ((short) lsb));
		return combined;
	};

	

	/**
	 * Converts a raster position fraction plus a sample offset into the short written to a raster
	 * offset register. Example with adcDivider 5,000,000, decimator 4, rasterPercent 0.5, 512
	 * pixels and offset 0: powerOfDivisor 2e-7, samplesPerSec 1.6, rasterSamples 256, so the code
	 * is 409 after truncation.
	 */
	private short toDacCode(Float rasterPercent, int centerOffset,
			int pixelsPerRaster, int decimator, int adcDivider) {
		short dacCode = 0;
		float powerOfDivisor = 1.0f / adcDivider;
		float samplesPerSec = powerOfDivisor
				* (decimator * 2.0f)
				* 1000000.0f;
		float rasterSamples = rasterPercent * pixelsPerRaster;
		float offsetInSec = centerOffset / samplesPerSec;
		dacCode = (short) (samplesPerSec * (rasterSamples + offsetInSec));
		return dacCode;
	}

	/**
	 * Weighted blend that returns b when frac is 0 and a when frac is 1; resampleVector2Longer
	 * passes the later sample as a.
	 */
	private short lerp(short a, short b, float frac) {
		return ((short) ((1.0f - frac) * b + frac * a));
	}

	// writes the offset register of one of the rasters 0-3
	private void setRasterOffset(int rasterNumber, short dacCode) {
		int regAddr;
		if (!simulated) {

			// Rasters 0 to 3 map to registers 144, 146, 148 and 150; any other number is logged
			// and nothing is written.
			switch (rasterNumber) {
			case 0:
				regAddr = 144;
				break;
			case 1:
				regAddr = 146;
				break;
			case 2:
				regAddr = 148;
				break;
			case 3:
				regAddr = 150;
				break;
			default:
				Log.d("setRasterOffset", "Invalid raster number "
						+ rasterNumber);
				return;
			}

			writeRegister((short) regAddr, dacCode);

		}
	}

	// resamples a table to the requested length
	private short[] resize(short[] inTable, int size) {
		// Chooses by length: shorter targets are truncated, longer ones interpolated, and equal
		// ones copied into a new array.
		short[] table = new short[size];
		if (size < inTable.length) {
			table = resampleVector2Shorter(inTable, size);
		} else if (size > inTable.length) {
			table = resampleVector2Longer(inTable, size);
		} else {
			System.arraycopy(inTable, 0, table, 0, size);
		}
		return table;
	}

	/**
	 * Returns the revolution period divided by four, in microseconds. Example: 3000 rpm gives
	 * 60/3000 s = 20,000 µs, so 5000. The formula is its own inverse, so getChopperSetRpm feeds it
	 * a period to get rpm back; rpm 0 gives Infinity, which the int cast turns into
	 * Integer.MAX_VALUE.
	 */
	static public int rpmToPeriod(int rpm) {
		return (int) (1.0f / rpm * 60.0f / 4.0f * 1000.0f * 1000.0f);
	}

	public static FemController getInstance() {
		return instance;
	}

	/**
	 * Registers this object as the shared instance and sets up the FTDI driver with a fixed vendor
	 * and product id; if D2xxManager.getInstance throws, the trace is printed and driver stays
	 * null.
	 */
	public FemController(Activity parent_) {

		instance = this;

		context = parent_;
		try {
			driver = D2xxManager.getInstance(context);
			boolean correctVidPid = driver.setVIDPID(1027, 44449);
			if (!correctVidPid) {
				Log.i("ftd2xx-java", "setVIDPID Error");
			}
		} catch (D2xxManager.D2xxException e) {
			e.printStackTrace();
		}

	}

	/***
	 * Pulses bits in the test control register (64).
	 * <p>
	 * The given bits are first set and then cleared again, the upper five
	 * bits of the register are masked off.
	 * 
	 * @param bits
	 */
	private void setControlBits(short bits) {

		// Keeps only the low 11 bits of register 64, then writes the value with the bits set and
		// again with them cleared. Example: register 0x00C0 and bits 0x0004 write 0x00C4, then
		// 0x00C0.
		short origCtrlWord = (short) (readRegister((short) 64) & 0x07FF);
		short ctrlWord = (short) (origCtrlWord | bits);
		writeRegister((short) 64, ctrlWord);
		ctrlWord = (short) (origCtrlWord & (~bits));
		writeRegister((short) 64, ctrlWord);
	}

	/**
	 * setChopperRate()
	 * 
	 * updates rasterPeriod and writes the period to the chopper register.
	 */
	private void setChopperRate(int microseconds) {
		// rasterPeriod keeps the full int, while the register write below keeps only the low 16
		// bits.
		setRasterPeriod(microseconds);
		if (!simulated) {
			writeRegister((short) 36, (short) microseconds);
		}
	}

	private void setFpgaDecimatorGain(int gain) {
		// Older FPGAs (below version 51) get no write here.
		if (fpgaVersion >= 51)
			writeRegister((short) 110, (short) gain);
	}

	/**
	 * Writes 0, then the gain, then the gain with bit 12 set, then the gain alone, so bit 12
	 * pulses while the gain value stays in place. Example gain 3: 0, 3, 0x1003, 3.
	 */
	private void writeAveragerControl(int gain) {
		if (!simulated) {
			writeRegister((short) 102, (short) (0));
			writeRegister((short) 102, (short) gain);
			writeRegister((short) 102, (short) (gain | 0x1000));
			writeRegister((short) 102, (short) gain);
		}
	}

	private void setRasterPeriod(int microseconds) {
		rasterPeriod = microseconds;
	}

	/**
	 * setRegisterClock() configures the SPI master, register access needs the
	 * register clock switched on.
	 * 
	 * @param on
	 */
	private void setRegisterClock(boolean on) {

		if (!simulated) {
			// The cast assumes fpgaChannel came from FT_4222_Device.getSpiMasterDevice in
			// openDevice; it is null before that.
			FT_4222_Spi_Master spiFpga = (FT_4222_Spi_Master) fpgaChannel;
			spiFpga.setDrivingStrength(1, 1, 1);

			// The clock argument passed to init is 0x03 for on and 0x05 for off.
			byte clock = 0x03;
			if (on) {
				registerClockOn = true;
			} else {
				clock = 0x05;
				registerClockOn = false;
			}
			fpgaChannel.init(1, clock, 0, 0, (byte) 1);
		}
	}

	private void setFpgaChannelBit(int chan) {
		// Read-modify-write of register 6 that sets bit chan for chan 0-3; any other chan writes
		// the value back unchanged.
		short val = readRegister((short) 6);
		switch (chan) {
		case 0:
			val |= 0x0001;
			break;
		case 1:
			val |= 0x0002;
			break;
		case 2:
			val |= 0x0004;
			break;
		case 3:
			val |= 0x0008;
			break;
		default:
			break;
		}
		writeRegister((short) 6, val);
	}

	private void clearFpgaChannelBit(int chan) {
		// Clears bit chan of register 6 for chan 0-3 and keeps the rest; other values write the
		// register back unchanged.
		short val = readRegister((short) 6);
		switch (chan) {
		case 0:
			val &= 0xFFFE;
			break;
		case 1:
			val &= 0xFFFD;
			break;
		case 2:
			val &= 0xFFFB;
			break;
		case 3:
			val &= 0xFFF7;
			break;
		default:
			break;
		}
		writeRegister((short) 6, val);
	}

	/**
	 * The six register 32 helpers below each do a read-modify-write of one bit (0, 1 or 2) and
	 * keep the other bits; in simulation they do nothing.
	 */
	private void enableReg32Bit2() {
		if (!simulated) {
			short val = readRegister((short) 32);
			val |= (short) 0x0004;
			writeRegister((short) 32, val);
		}

	}

	private void disableReg32Bit2() {
		if (!simulated) {
			short val = readRegister((short) 32);
			val &= (short) 0xFFFB;
			writeRegister((short) 32, val);
		}
	}

	private void enableReg32Bit0() {
		if (!simulated) {
			short val = readRegister((short) 32);
			val |= (short) 0x0001;
			writeRegister((short) 32, val);
		}
	}

	private void disableReg32Bit0() {
		if (!simulated) {
			short val = readRegister((short) 32);
			val &= (short) 0xFFFE;
			writeRegister((short) 32, val);
		}
	}

	private void enableReg32Bit1() {
		if (!simulated) {
			short val = readRegister((short) 32);
			val |= (short) 0x0002;
			writeRegister((short) 32, val);
		}
	}

	private void disableReg32Bit1() {
		if (!simulated) {
			short val = readRegister((short) 32);
			val &= (short) 0xFFFD;
			writeRegister((short) 32, val);
		}
	}

	/**
	 * Register 98 bit 1 follows the scan flag, bit 2 the sync flag, and bit 0 the exposure state.
	 */
	private void enableDetector2() {
		if (!simulated) {
			short val = readRegister((short) 98);
			val |= (short) 0x0002;
			writeRegister((short) 98, val);
		}
	}

	private void disableDetector2() {
		if (!simulated) {
			short val = readRegister((short) 98);
			val &= (short) 0xFFFD;
			writeRegister((short) 98, val);
		}
	}

	/**
	 * Marks the exposure started before touching registers, so a raster read that follows can set
	 * dataReady; channel bit 0 of register 6 is cleared before bit 0 of register 98 is set, the
	 * reverse of endExposure.
	 */
	private void beginExposure() {
		sourceStarted = true;
		if (autoShutdown) {
			setHvState(false);
		}
		clearFpgaChannelBit(0);

		writeRegister((short) 98, (short) (readRegister((short) 98) | 0x0001));
	}

	/**
	 * Sets bits 5 and 7 (0x00A0) of register 96; disableDetectorCtrl clears the same two bits with
	 * mask 0xFF5F.
	 */
	private void enableDetectorCtrl() {
		if (!simulated) {
			short val = readRegister((short) 96);
			val |= (short) 0x00A0;
			writeRegister((short) 96, val);
		}
	}

	private void disableDetectorCtrl() {
		if (!simulated) {
			short val = readRegister((short) 96);
			val &= (short) 0xFF5F;
			writeRegister((short) 96, val);
		}
	}

	/**
	 * Clears bit 0 of register 98 before setting channel bit 0 of register 6, undoing
	 * beginExposure in reverse order.
	 */
	private void endExposure() {
		sourceStarted = false;
		if (autoShutdown)
			clearScanLightBits();

		writeRegister((short) 98, (short) (readRegister((short) 98) & ~0x0001));

		setFpgaChannelBit(0);
	}

	private void enableDetector4() {
		if (!simulated) {
			short val = readRegister((short) 98);
			val |= (short) 0x0004;
			writeRegister((short) 98, val);
		}
	}

	private void disableDetector4() {
		if (!simulated) {
			short val = readRegister((short) 98);
			val &= (short) 0xFFFB;
			writeRegister((short) 98, val);
		}
	}

	public void setHvState(boolean on) {
		if (!simulated) {

			// Both states OR bits 0 and 1 into register 20, and on also ORs bit 2; no bit is
			// cleared by this call.
			setScanLightCtrl((short) (getScanCtrl() | ((on ? 0x0004 : 0) | 0x03)));
		}
	}

	// ends the exposure and pulses bit 4 of the detector control register
	private void pulseDetectorReset() {
		if (!simulated) {
			endExposure();
			// Both writes come from this one read, so bit 4 goes high and then low while the other
			// bits keep their read value.
			short val = readRegister((short) 96);
			writeRegister((short) 96, (short) (val | 0x0010));
			writeRegister((short) 96, (short) (val & ~0x0010));
		}
	}

	/**
	 * pulseRaster() - resets the detector and begins a new exposure.
	 */
	public void pulseRaster() {
		// Leaves sourceStarted true, so the next new-FPGA raster read marks data ready.
		pulseDetectorReset();
		beginExposure();
	}

	/***
	 * setHvInterlock() closes or opens the tube interlock through the test
	 * control register and switches the safety LEDs.
	 */
	private void setHvInterlock(boolean enable) {
		// Enabling lights the safety LEDs before writing 128 and then 192 to register 64;
		// disabling writes 0 before turning them off.
		if (enable) {
			turnOnSafetyLeds();
			writeRegister((short) 64, (short) 128);
			writeRegister((short) 64, (short) 192);
		} else {
			writeRegister((short) 64, (short) 0x0000);
			turnOffSafetyLeds();
		}
	}

	private void turnOnSafetyLeds() {
		// With safetyLimit at 0 or below, the read and log still happen but register 48 is not
		// written.
		if (safetyLimit > 0.0f) {
			writeRegister((short) 48, (short) 15);
		}
		Log.i("safetyLedsOn", "value " + readRegister((short) 48));
	}

	private void turnOffSafetyLeds() {
		writeRegister((short) 48, (short) 0);
		Log.i("safetyLedsOff", "value " + readRegister((short) 48));
	}

	private void setHvVoltage(float voltage) {
		if (!simulated) {
			short dacVoltageCode = 0;

			// MOXTEK takes the value as a raw code; other sources scale volts by 1024 codes per
			// volt. Example: startSource passes voltageToDac(60 kV) = 1.5, which becomes code
			// 1536; bit 2 of register 64 is then pulsed.
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				dacVoltageCode = (short) voltage;
			} else {
				dacVoltageCode = (short) (voltage * 4096.0 / 4.0);
			}
			writeRegister((short) 66, dacVoltageCode);
			setControlBits((short) 0x0004);
		}
	}

	public void setHvCurrent(float current) {
		if (!simulated) {
			short dacCurrentCode = 0;

			// Same scaling as setHvVoltage into register 68, followed by a pulse of bit 3.
			// Example: 21 µA through currentToDac gives 0.42, which becomes code 430.
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				dacCurrentCode = (short) current;
			} else {
				dacCurrentCode = (short) (current * 4096.0 / 4.0);
			}

			writeRegister((short) 68, dacCurrentCode);
			setControlBits((short) 0x0008);
		}
	}

	/**
	 * @param twoWords
	 * @return the version digits as text
	 */
	private String formatVersion(int twoWords) {
		String temp = Integer.toString((twoWords >> 28) & 0xF);
		temp += ".";
		temp += Integer.toString((twoWords >> 24) & 0xF);
		temp += Integer.toString((twoWords >> 20) & 0xF);
		temp += ".";
		temp += Integer.toString((twoWords >> 16) & 0xF);
		temp += Integer.toString((twoWords >> 12) & 0xF);
		temp += ".";
		temp += Integer.toString((twoWords >> 8) & 0xF);
		temp += Integer.toString((twoWords >> 4) & 0xF);
		temp += Integer.toString((twoWords >> 0) & 0xF);
		return temp;
	}

	// reads a raster block and the trailing FIFO depth and status words
	private short[] readRaster(short addr, int readSize) {

		// The response holds the samples at bytes 2 to numBytes+1, then the FIFO depth, then on
		// new FPGAs the aux and status words. Example: 512 samples are 1024 bytes, a new-FPGA
		// transfer is 1032 bytes, and the FIFO depth sits in bytes 1026-1027.
		short[] buffer = new short[readSize];
		int numBytes = 2 * readSize;

		int bytesTransferred[] = new int[1];
		// Both buffers have ten spare bytes, enough for the 8-byte tail of the longer new-FPGA
		// transfer.
		byte packedData[] = new byte[numBytes + 10];
		byte mosiData[] = new byte[numBytes + 10];
		// The address goes out big-endian in the first two MOSI bytes, and the rest of mosiData
		// stays zero.
		mosiData[1] = (byte) (addr & 0x00FF);
		mosiData[0] = (byte) (addr >> 8);

		try {
			// If the acquire is interrupted the trace is printed and the transfer still runs.
			SemaphoreLock.getInstance().acquire();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		
		if (newFpga) {
			fpgaChannel.singleReadWrite(packedData, mosiData, numBytes + 8,
					bytesTransferred, true);
		} else {
			fpgaChannel.singleReadWrite(packedData, mosiData, numBytes + 4,
					bytesTransferred, true);
		}
		SemaphoreLock.getInstance().release();
		// Starts at offset 2, past the bytes clocked in while the address was sent.
		ByteBuffer bb = ByteBuffer.wrap(packedData, 2, numBytes);
		bb = bb.order(ByteOrder.BIG_ENDIAN);
		bb.asShortBuffer().get(buffer);

		// Stored in the shared field, where getRaster and fifoPreload read it.
		fifoDepth = combineBytes(packedData[numBytes + 2], packedData[numBytes + 3]);

		if (newFpga) {

			auxStatus = combineBytes(packedData[numBytes + 4],
					packedData[numBytes + 5]);
			statusWord = combineBytes(packedData[numBytes + 6],
					packedData[numBytes + 7]);
			// dataReady only becomes true here, and only while an exposure is running on a new
			// FPGA.
			if (sourceStarted)
				dataReady = true;

		}

		return buffer;
	} 

	/**
	 * Steps through the source at length/size per output sample and blends neighbours linearly;
	 * once pos reaches the last index, that value is repeated. Example: {0,100,200,300} stretched
	 * to 8 gives 0,50,100,150,200,250,300,300. An empty inTable throws on the first element.
	 */
	private short[] resampleVector2Longer(short[] inTable, int size) {
		int length = inTable.length;
		short[] table = new short[size];
		float step = (float) length / size;
		float pos = 0.0f;
		for (int i = 0; i < size; i++) {
			if ((int) pos + 1 > inTable.length - 1) {
				table[i] = inTable[(int) pos];
			} else {
				table[i] = lerp(inTable[(int) pos + 1], inTable[(int) pos],
						pos - (float) Math.floor(pos));
			}
			pos += step;
		}
		return table;
	}

	// only truncates the table
	private short[] resampleVector2Shorter(short[] inTable, int size) {
		// Keeps the first size entries and drops the rest.
		int length = inTable.length;
		short[] table = new short[size];
		for (int i = 0; i < size; i++) {
			table[i] = inTable[i];
		}
		Log.d("resampleVector2Shorter", "THIS NEEDS TO BE IMPLEMENTED");
		return table;
	}

	/**
	 * enableHv and disableHv write 1 or 0 to register 80, the register that isHvOn compares with
	 * 1.
	 */
	public void enableHv() {
		setCurrentLimit((short) 0x0001);
	}

	public void disableHv() {
		setCurrentLimit((short) 0x0000);
	}

	/**
	 * The four flag setters keep the field in step with the hardware bit, and
	 * setupImageAcquisition writes each field to its bit again.
	 */
	public void clearAuxFlag() {
		acquireEnabled = false;
		if (!simulated)
			disableReg32Bit2();
	}

	public void setAuxFlag() {
		acquireEnabled = true;
		if (!simulated)
			enableReg32Bit2();
	}

	public void clearScanFlag() {
		scanEnabled = false;
		if (!simulated)
			disableDetector2();
	}

	public void setScanFlag() {
		scanEnabled = true;
		if (!simulated)
			enableDetector2();
	}

	/**
	 * The sync flag has no register write of its own; setupImageAcquisition applies it to register
	 * 98 bit 2.
	 */
	public void setSyncFlag() {
		syncEnabled = true;
	}

	public void clearSyncFlag() {
		syncEnabled = false;
	}

	public boolean isAuxFlag() {
		return acquireEnabled;
	}

	public boolean isScanFlag() {
		return scanEnabled;
	}

	public boolean isSyncFlag() {
		return syncEnabled;
	}

	/**
	 * Mode 1 and any value other than 2 or 3 read from 0x8070 in getRaster.
	 */
	public void setRasterMode1() {
		rasterMode = 1;
	}

	public void setRasterMode2() {
		rasterMode = 2;
	}

	public void setRasterMode3() {
		rasterMode = 3;
	}

	public int getRasterMode() {
		return rasterMode;
	}

	/**
	 * Bit 3 of register 20; setScanLightBit sets it and clearScanLightBits clears bits 0-2
	 * instead.
	 */
	public void clearScanLightBit() {
		if (!simulated) {
			setScanLightCtrl((short) (getScanCtrl() & ~8));
		}
	}

	public short readRegister(short addr) {
		// the simulated board has no registers: reads give 0
		if (simulated)
			return 0;
		// Register access needs the register clock, so the first access after open or image load
		// turns it on.
		if (!registerClockOn) {
			setRegisterClock(true);
		}
		// Filled by the ReadWordThread started below and read once the wait returns.
		short value[] = new short[1];
		try {
			SemaphoreLock.getInstance().acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ReadWordThread rwt = new ReadWordThread(this, addr, value, false);
		rwt.start();

		// Blocks until a permit is available again after the worker started above, and only then
		// reads value[0]; the permit is handed straight back.
		SemaphoreLock.getInstance().acquireUninterruptibly();
		SemaphoreLock.getInstance().release();

		return value[0];
	}

	/**
	 * writeRegister
	 * 
	 * Writes one word to the given register address.
	 */
	public void writeRegister(short addr, short val) {
		if (simulated)
			return;
		if (!registerClockOn) {
			setRegisterClock(true);
		}
		// Goes through the same ReadWordThread with the write flag set and waits the same way.
		short value[] = new short[1];
		value[0] = val;

		try {
			SemaphoreLock.getInstance().acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ReadWordThread rwt = new ReadWordThread(this, addr, value, true);
		rwt.start();

		SemaphoreLock.getInstance().acquireUninterruptibly();
		SemaphoreLock.getInstance().release();

	}

	// writes several words starting at one address, used for the
	// normalization tables
	public void writeSamples(short addr, short[] vals, int numVals) {
		// Has no simulation check, unlike readRegister and writeRegister.
		if (!registerClockOn) {
			setRegisterClock(true);
		}

		// Copies the first numVals entries, so vals must hold at least numVals values.
		short[] values = new short[numVals];
		for (int i = 0; i < numVals; i++)
			values[i] = vals[i];

		try {
			SemaphoreLock.getInstance().acquire();
		} catch (InterruptedException e) {

			e.printStackTrace();
		}

		ReadChunkThread rwt = new ReadChunkThread(this, addr, values, true,
				numVals);
		rwt.start();
		SemaphoreLock.getInstance().acquireUninterruptibly();
		SemaphoreLock.getInstance().release();

	}

	/***
	 * readRegisterBlock()
	 * 
	 * method to read a contiguous set of registers.
	 * 
	 * @param addr
	 * @param numVals
	 * @return the values read
	 * 
	 */
	public short[] readRegisterBlock(short addr, int numVals) {
		// Returns numVals zeros in simulation.
		if (simulated)
			return new short[numVals];
		int i = 0;
		if (!registerClockOn) {
			setRegisterClock(true);
		}
		short[] result = new short[numVals];
		short[] values = new short[numVals];
		try {
			SemaphoreLock.getInstance().acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The worker fills values, which is copied into result only after the semaphore wait
		// below.
		new ReadChunkThread(this, addr, values, false, numVals).start();
		SemaphoreLock.getInstance().acquireUninterruptibly();
		SemaphoreLock.getInstance().release();
		for (; i < numVals; i++) {
			result[i] = values[i];
		}
		return result;
	}

	/**
	 * Does nothing until configure has created the timer.
	 */
	public void setTimerValue(float rasCount) {
		if(exposureTimer != null){
			exposureTimer.recordRun(rasCount);
		}
	}

	/**
	 * startSource() method to start source of xray radiation.
	 * 
	 * For NSI sources a set watchdog fault is cleared first, then the
	 * source-specific start sequence runs.
	 * 
	 * @param reqVolt
	 * @param reqCurr
	 */
	public void startSource(float reqVolt, float reqCurr) {
		Log.d("startSource", "requested " + reqVolt + "kV current " + reqCurr
				+ "uA");

		if (simulated) {
			sourceActive = true;
		} else {
			// Both source types first zero voltage and current, close the interlock, then ramp up;
			// for any other manufacturer neither branch runs, but sourceActive is still set.
			if (sourceType.equals(Manufacturer.NSI)) {
				// if watchdog error set, clear bit 10
				if (fpgaVersion >= 45) {
					// The watchdog bit is read from register 176; setControlBits pulses bit 10 of
					// register 64 to clear it.
					short mask = SourceStatus.SOURCE_WDG.getBit();
					if ((getSourceStatus() & mask) != 0) {

						setControlBits((short) 0x0400);
					}

				}
				// Ramp down voltage
				setHvVoltage(0.0f);
				// Ramp down current
				setHvCurrent(0.0f);
				// Values go through voltageToDac and currentToDac, so requests above 120 kV or 42
				// µA are limited to those values.
				setHvInterlock(true);
				// Ramp back up Voltage
				setHvVoltage(voltageToDac(reqVolt));
				// Ramp back up Current
				setHvCurrent(currentToDac(reqCurr));
				// Interruptions of this one-second settle sleep are ignored.
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}

			// Requests below 50 kV skip the ramp loop, and the final setHvVoltage applies them
			// directly.
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				// Ramp down voltage
				setHvVoltage(0.0f);
				// Ramp down current
				setHvCurrent(0.0f);
				setHvInterlock(true);
				// ramp the voltage up in 10 kV steps, waiting 50ms per step
				for (int i = 50; i <= (int) reqVolt; i += 10) {
					// MOXTEK takes the requested numbers unchanged. Example: a 95 kV request steps
					// through 50, 60, 70, 80 and 90, and 95 is set after the ramp.
					setHvVoltage(i);
					try {
						Thread.sleep(50);
					} catch (Exception e) {
					}
				}
				setHvVoltage(reqVolt);

				setHvCurrent(reqCurr);
			}

			sourceActive = true;

			Log.d("startSource", "finished " + reqVolt + "kV " + reqCurr
					+ "uA");

		}
	} 

	public void setupImageAcquisition(float centerPercentA,
			int centerOffsetA, float centerPercentB, int centerOffsetB,
			float centerPercentC, int centerOffsetC, float centerPercentD,
			int centerOffsetD) {

		// fifoDepth is reset so the first getRaster waits for a whole request of rasters.
		fifoDepth = 0;

		// Needs a non-zero rasterPeriod from configure or setChopperRpm. Example: 80000 / 5000 µs
		// = 16 rasters of 512 pixels = 8192 samples.
		transferSize = computeTransferSize();
		enableDetectorCtrl();
		// The short cast wraps values above 32767; getMultiWordReadSize reads the same register
		// 512 back for the log.
		setDetectorLimit((short) transferSize);

		Log.d("setFpgaForImageAcquisit", "MultiWordReadSize "
				+ getMultiWordReadSize());
		Log.d("setFpgaForImageAcquisit", "transferSize " + transferSize
				+ " ppr " + getPixelsPerRaster());
		// adcDivisor comes from configure or setClockDivisor and is stored minus one.
		setFpgaAdcDivisor((short) adcDivisor);
		Log.d("setFpgaForImageAcquisit", "ADCDivisor " + getFpgaAdcDivisor());
		setRasterBufferSize((short) getPixelsPerRaster());
		Log.d("setFpgaForImageAcquisit", "FpgaRasterBufferSize "
				+ getRasterBufferSize());
		// Decimator gain is written before the averager pulse, and getFpgaDecimator reads back
		// register 102, which writeAveragerControl just wrote.
		setFpgaDecimatorGain(getDecimatorGain());
		writeAveragerControl(getAveragerControl());
		Log.d("setFpgaForImageAcquisit", "FpgaDecimator " + getFpgaDecimator());
		Log.d("setFpgaForImageAcquisit", "FpgaDecimatorGain "
				+ getFpgaDecimatorGain());
		Log.d("setFpgaForImageAcquisit", "getChopperSetRate "
				+ getChopperSetRate());

		// The three flags are applied to hardware here even when they were set before the board
		// was open.
		if (acquireEnabled) {
			enableReg32Bit2();
		} else {
			disableReg32Bit2();
		}

		if (scanEnabled) {
			enableDetector2();
		} else {
			disableDetector2();
		}
		if (syncEnabled) {
			enableDetector4();
		} else {
			disableDetector4();
		}

		// The last argument is 100000000 / adcDivisor / 2, so adcDivisor must be non-zero or the
		// integer division throws; the decimator argument is the register 102 value read back.
		setRasterOffset(
				0,
				toDacCode(centerPercentA, centerOffsetA, getPixelsPerRaster(),
						getFpgaDecimator(),
						100000000 / getAdcDivisor() / 2));
		setRasterOffset(
				1,
				toDacCode(centerPercentB, centerOffsetB, getPixelsPerRaster(),
						getFpgaDecimator(),
						100000000 / getAdcDivisor() / 2));
		setRasterOffset(
				2,
				toDacCode(centerPercentC, centerOffsetC, getPixelsPerRaster(),
						getFpgaDecimator(),
						100000000 / getAdcDivisor() / 2));
		setRasterOffset(
				3,
				toDacCode(centerPercentD, centerOffsetD, getPixelsPerRaster(),
						getFpgaDecimator(),
						100000000 / getAdcDivisor() / 2));
		// The channel status reads only run for their side effect on the bus, as their results are
		// discarded.
		if (!simulated) {
			getChannelStatus();

			getChannelStatus2();
			Log.d("setFpgaForImageAcquisit",
					"detector_ctrl = "
							+ readRegister((short) 96));
			Log.d("setFpgaForImageAcquisit",
					"detector_ctrl2 = "
							+ readRegister((short) 98));

			Log.d("setFpgaForImageAcquisit",
					"fifo_rd_cnt_a = "
							+ readRegister((short) 114));
			Log.d("setFpgaForImageAcquisit",
					"averager_control = "
							+ readRegister((short) 102));
			Log.d("setFpgaForImageAcquisit",
					"PMT bias voltage chanA " + getPmtVoltageA() + "V chanB "
							+ getPmtVoltageB() + "V");
		}

	}

	/**
	 * Stores parameters only and writes no register; it also creates the run timer from the
	 * rolloff directory, so call it before setupImageAcquisition, startChopper or getRaster.
	 */
	public void configure(
			int pxPerRaster_,
			int averagerControl_, 
			int decGain_,
			int adcDivisor_,
			int rpm_,
			float chanAVoltage_,
			float chanBVoltage_,
			int targetRpm_,
			float voltageLimit_,
			float safetyLimit_, 
			String rolloffDir_) {

		pixelsPerRaster = pxPerRaster_;
		averagerControl = averagerControl_;
		decimatorGain = decGain_;
		adcDivisor = adcDivisor_;
		// The rpm becomes a raster period through rpmToPeriod, e.g. 3000 rpm gives 5000 µs.
		setRasterPeriod(rpmToPeriod(rpm_));
		chanAVoltage = chanAVoltage_;
		chanBVoltage = chanBVoltage_;
		targetRpm = targetRpm_;
		voltageLimit = voltageLimit_;
		safetyLimit = safetyLimit_;
		rolloffPath = rolloffDir_;
		exposureTimer = new RunStatistics(rolloffPath);
	}

	/**
	 * Register 20 holds the scan light bits and the HV state bits used above.
	 */
	private void setScanLightCtrl(short val) {
		writeRegister((short) 20, val);

	}

	/**
	 * Clears maxCount words at the table address first, then writes the table, so stale entries
	 * beyond a shorter table read as zero.
	 */
	public void loadNormTable(short tableStartAddr, short[] inTable,
			int maxCount) {
		if (!simulated) {

			short[] table;
			// Rolloff files may yield fewer or more lines than pixelsPerRaster, and resize
			// truncates or interpolates them to fit.
			if (inTable.length != getPixelsPerRaster()) {
				table = resize(inTable, getPixelsPerRaster());
			} else
				table = inTable;
			Log.d("loadNormTable", "transfer size " + getMultiWordReadSize());
			short[] buff = new short[maxCount];
			// Bit 15 is set in the start address for both writes.
			writeSamples((short) (tableStartAddr | 0x8000), buff, maxCount);
			writeSamples((short) (tableStartAddr | 0x8000), table,
					table.length);

		}
	}

	/**
	 * The four tables start 1024 words apart, at 4096, 5120, 6144 and 7168, each cleared for 512
	 * words.
	 */
	private void loadNormalizationTables() {
		loadNormTable((short) 4096, readRolloffTable("rolloff_1.data", 512), 512);
		Log.d("loadNormalizationTables", "table 1 loaded");
		loadNormTable((short) 5120, readRolloffTable("rolloff_2.data", 512), 512);
		Log.d("loadNormalizationTables", "table 2 loaded");
		loadNormTable((short) 6144, readRolloffTable("rolloff_3.data", 512), 512);
		Log.d("loadNormalizationTables", "table 3 loaded");
		loadNormTable((short) 7168, readRolloffTable("rolloff_4.data", 512), 512);
		Log.d("loadNormalizationTables", "table 4 loaded");
	}

	/**
	 * setChanAVoltage
	 * 
	 * Sets the PMT bias voltage of channel A, limited to code 128.
	 * 
	 * Written without a simulation case.
	 * 
	 */
	public void setChanAVoltage(float volts) {
		// Converts volts to a 7-bit DAC code and caps it at 128. Example: 500 V gives 64, while
		// 1000 V computes to 129 and is capped; bit 8 of register 64 is then pulsed.
		short setValue = (short) (((volts / 1500.0f) * 5.0f * 128.0f / 3.3f));

		if (setValue <= 128) {
			writeRegister((short) 18, setValue);
		} else {
			writeRegister((short) 18, (short) 128);
		}
		setControlBits((short) 0x0100);
	}

	/**
	 * setChanBVoltage
	 * 
	 * Sets the PMT bias voltage of channel B, limited to code 128.
	 * 
	 * Written without a simulation case.
	 * 
	 */
	public void setChanBVoltage(float volts) {
		// Same conversion as channel A, written to register 16.
		short setValue = (short) (((volts / 1500.0f) * 5.0f * 128.0f / 3.3f));
		if (setValue <= 128) {
			writeRegister((short) 16, setValue);
		} else {
			writeRegister((short) 16, (short) 128);
		}
		setControlBits((short) 0x0100);
	}

	/**
	 * Old FPGAs and MOXTEK sources always report ready; otherwise the answer depends on the last
	 * statusWord, which raster reads or pollStatus refresh.
	 */
	public boolean isTubeReady() {
		if (!newFpga)
			return true;

		if (sourceType.equals(Manufacturer.MOXTEK))
			return true;

		short mask = TubeStatus.TUBE_READY.getBit();
		if ((statusWord & mask) != 0) {
			return true;
		} else
			return false;
	}

	/**
	 * All four safety LED bits must be set in the last statusWord; any clear bit gives false.
	 */
	public boolean isSafetyOk() {
		if (!newFpga)
			return true;
		
		short mask = TubeStatus.SAFETY_LED_1.getBit();
		if ((statusWord & mask) == 0)
			return false;

		mask = TubeStatus.SAFETY_LED_2.getBit();
		if ((statusWord & mask) == 0)
			return false;

		mask = TubeStatus.SAFETY_LED_3.getBit();
		if ((statusWord & mask) == 0)
			return false;

		mask = TubeStatus.SAFETY_LED_4.getBit();
		if ((statusWord & mask) == 0)
			return false;

		return true;

	}

	// FPGA Get commands
	private short getFpgaAdcDivisor() {
		// Adds back the one that setFpgaAdcDivisor subtracts, and returns 0 in simulation.
		short adcDiv = 0;
		if (!simulated) {

			adcDiv = readRegister((short) 100);
			adcDiv = (short) (adcDiv + 1);
		}
		return adcDiv;
	}

	private void setFpgaAdcDivisor(short divisor) {
		if (!simulated) {
			// Register 100 holds the divisor minus one, and getFpgaAdcDivisor adds it back. A
			// divisor of 10 is stored as 9.
			writeRegister((short) 100, (short) (divisor - 1));
		}
	}

	/**
	 * For MOXTEK sources register 212 is read and then zeroed; other sources and simulation get 0
	 * without a bus access.
	 */
	public short takeReg212() {
		if (simulated)
			return 0;

		if (sourceType.equals(Manufacturer.MOXTEK)) {

			short val = readRegister((short) 212);
			writeRegister((short) 212, (short) 0);

			return val;
		} else
			return 0;

	}

	/**
	 * clearScanLightBits
	 * 
	 * clears bits 0-2 for safety.
	 * 
	 */
	public void clearScanLightBits() {
		if (!simulated) {
			setScanLightCtrl((short) (getScanCtrl() & ~7));
		}
	}

	/**
	 * Needs bits 0 and 1 both set; in simulation this returns false, while isDetectorOk1 and
	 * isDetectorOk2 return true.
	 */
	public boolean isBothDetectorsOk() {
		if (simulated)
			return false;
		int val = getDetectorStatus();
		return ((val & 3) == 3);
	}

	public boolean isAnyDetectorOk() {
		if (simulated)
			return false;
		int val = getDetectorStatus();
		// "Any" OK if either one reads ok.
		return ((val & 1) == 1 || (val & 2) == 2);
	}

	/**
	 * getDetectorStatus() takes the trigger bits from the last status word
	 * once data is flowing, otherwise it reads the status register.
	 */
	private int getDetectorStatus() {
		int status;
		// While raster data flows on a new FPGA the trigger bits of statusWord are mapped to bits
		// 0 and 1; otherwise register 22 is read directly.
		if (dataReady & isNewFpga()) {
			status = 0;

			if (isTrigger1Set()) {
				status |= 1;
			}

			if (isTrigger2Set()) {
				status |= 2;
			}
		} else {
			status = readRegister((short) 22);
		}
		return status;
	}

	public boolean isDetectorOk1() {
		if (simulated)
			return true;
		int val = getDetectorStatus();
		return ((val & 1) == 1);
	}

	public boolean isDetectorOk2() {
		if (simulated)
			return true;
		int val = getDetectorStatus();
		return ((val & 2) == 2);
	}

	private short getMultiWordReadSize() {
		short val = 0;
		if (!simulated) {

			val = readRegister((short) 512);
		}
		return val;
	}

	/**
	 * Inverts the setChanAVoltage scaling, e.g. code 64 reads back as 495 V.
	 */
	public float getPmtVoltageA() {
		float volt = 0.0f;
		if (!simulated) {
			volt = (float) readRegister((short) 18) * 3.3f / 128.0f / 5.0f
					* 1500.0f;
		}
		return volt;
	}

	public float getPmtVoltageB() {
		float volt = 0.0f;
		if (!simulated) {
			volt = (float) readRegister((short) 16) * 3.3f / 128.0f / 5.0f
					* 1500.0f;
		}
		return volt;
	}

	/**
	 * getFifoDepth() returns the FIFO read count, negative values mean an
	 * over- or underrun.
	 */
	private short getFifoDepth() {
		// Any negative reading is replaced by 0x8000, which as a short is -32768.
		short val = 0;
		val = readRegister((short) 114);
		if (val < 0) // indicate over/underrun
			val = (short) 0x8000;
		return val;

	}

	private short getRasterBufferSize() {
		short val = 0;
		if (!simulated) {

			val = readRegister((short) 104);
		}
		return val;
	}

	private void setRasterBufferSize(short size) {
		if (!simulated) {
			writeRegister((short) 104, size);
		}
	}

	private short getFpgaDecimator() {
		short val = 0;
		if (!simulated) {

			val = readRegister((short) 102);
		}
		return val;
	}

	private short getFpgaDecimatorGain() {
		short val = 0;
		if (fpgaVersion >= 51) {
			val = readRegister((short) 110);
		}
		return val;

	}

	/**
	 * The counter is split over registers 52 (high) and 50 (low), so the high word is read before
	 * and after the low word. If it changed and the low word is below 0x4000, the low word has
	 * wrapped and belongs to the newer high word. Example: 1, 0x0010, 2 gives 0x20010.
	 */
	public int getChopperRate() {

		int result;
		if (simulated) {
			result = 533000;
		} else {
			// the msb may change between the reads of msb and lsb
			int msb = readRegister((short) 52);
			int lsb = readRegister((short) 50) & 0xFFFF;
			int msb2 = readRegister((short) 52);
			if (msb < msb2) {
				if (lsb < 0x4000) {
					msb = msb2;
				}
				Log.d("getChopperRate", "msb read is different, using this msb "
						+ msb + " this lsb " + lsb);
			}
			// msb is a sign-extended short, while lsb was masked to 16 bits.
			result = (msb << 16) + lsb;
		}
		return result;
	}

	/**
	 * The rate counts ticks of the 20 MHz counter per turn. Example: 533000 ticks is 0.02665 s, so
	 * 2251 rpm; a rate of 0 gives 0.
	 */
	public int getChopperRpm() {
		float rate = getChopperRate();
		return rate == 0.0 ? 0 : (int) (60.0f / (rate / rpmScale));
	}

	private short getCounterA() {
		if(simulated){
			return 0;
		} else {
			return readRegister((short) 86);
		}
	}

	private short getCounterB() {
		if(simulated){
			return 0;
		} else {
			return readRegister((short) 84);
		}
	}

	/**
	 * Simulation gives -1 here, while the private counter readers give 0.
	 */
	public int getChannelACount() {
		return simulated ? -1 : getCounterA();
	}

	public int getChannelBCount() {
		return simulated ? -1 : getCounterB();
	}

	public void setScanLightBit() {
		if (!simulated) {
			setScanLightCtrl((short) (getScanCtrl() | 8));
		}
	}

	/**
	 * Every read of register 20 is logged, including the ones made by set and clear helpers.
	 */
	private short getScanCtrl() {
		short val;
		val = readRegister((short) 20);

		Log.d("getScanLightCtrl", "val " + val);
		return val;
	}

	private short getChopperSetRate() {

		short res;
		if (simulated) {
			res = 0;
		} else {
			res = readRegister((short) 36);
		}
		return res;
	}

	/**
	 * Writes register 512, the same register getMultiWordReadSize reads.
	 */
	private void setDetectorLimit(short val) {
		if (!simulated) {
			writeRegister((short) 512, val);
		}
	}

	/**
	 * These setters only change fields; the values reach hardware in the next
	 * setupImageAcquisition.
	 */
	public void setPixelsPerRaster(int val) {
		pixelsPerRaster = val;
	}

	public void setAveragerControl(int val) {
		averagerControl = val;
	}

	public void setDecimatorGain(int val) {
		decimatorGain = val;
	}

	public void setClockDivisor(int val) {
		adcDivisor = val;
	}

	public short getAuxStatus() {

		return auxStatus;
	}

	public short getStatusWord() {

		return statusWord;
	}

	/**
	 * Both trigger tests use the cached statusWord and make no bus access.
	 */
	public boolean isTrigger1Set() {
		short mask = TubeStatus.TRIGGER_1.getBit();
		short val = (short) (statusWord & mask);
		return (val != 0);
	}

	public boolean isTrigger2Set() {
		short mask = TubeStatus.TRIGGER_2.getBit();
		short val = (short) (statusWord & mask);
		return (val != 0);
	}

	public short getSourceStatus() {
		short val = 0;
		if (!simulated) {

			val = readRegister((short) 176);
		}
		return val;
	}

	/**
	 * Returns register 80, which enableHv and disableHv write, or 0 in simulation.
	 */
	private short getHvState() {
		short val;
		if (!simulated) {

			val = readRegister((short) 80);
		} else
			val = 0;

		return val;
	}

	private void setCurrentLimit(short val) {
		if (!simulated) {
			writeRegister((short) 80, val);
		}
	}

	public boolean isHvOn() {
		return getHvState() == 1;
	}

	/**
	 * Returns -1 in simulation so callers can tell it from a real zero count.
	 */
	public short getCounter58() {
		short val = -1;
		if (!simulated) {
			val = readRegister((short) 58);
		}
		return val;
	}

	public short getCounter60() {
		short val = -1;
		if (!simulated) {
			val = readRegister((short) 60);
		}
		return val;
	}

	private short getChannelStatus() {
		short val = 0;
		if (!simulated) {

			val = readRegister((short) 160);
		}
		return val;
	}

	private short getChannelStatus2() {
		short val = 0;
		if (!simulated) {

			val = readRegister((short) 162);
		}
		return val;
	}

	/**
	 * getScanCounter
	 * 
	 * reads register 54 in the FPGA and returns the value as a short.
	 * 
	 */

	public short getScanCounter() {
		// Has no simulation branch, but readRegister returns 0 in simulation anyway.
		short val;
		val = readRegister((short) 54);
		return val;
	}

	/**
	 * The three counters below are only logged by stopImageCollection.
	 */
	private short getVoltageSetCounter() {
		short val = 0;
		if (!simulated) {
			val = readRegister((short) 88);
		}
		return val;
	}

	private short getCurrentSetCounter() {
		short val = 0;
		if (!simulated) {
			val = readRegister((short) 90);
		}
		return val;
	}

	private short getHvEnableCounter() {
		short val = 0;
		if (!simulated) {
			val = readRegister((short) 92);
		}
		return val;
	}

	public boolean isChopperRunning() {
		return chopperRunning;
	}

	/**
	 * The tube and HV enable tests report true on old FPGAs, which have no status word.
	 */
	public boolean isTubeEnabled() {
		if (!newFpga)
			return true;
		short mask = TubeStatus.TUBE_ENABLE.getBit();
		return ((statusWord & mask) != 0);
	}

	public boolean isHvEnabled() {
		if (!newFpga)
			return true;
		short mask = TubeStatus.HV_ENABLE.getBit();
		return ((statusWord & mask) != 0);
	}

	// get current setpoint in uA max 42uA
	public float getCurrentSetpoint() {
		float curr = 0;
		if (!simulated) {
			// Only the low 12 bits count. Example: code 430 is 0.42 V, which dacToCurrent turns
			// into about 21 µA; MOXTEK returns the raw code instead.
			int val = 0xFFFF & readRegister((short) 68);
			short dacCode = (short) (val & 0x0FFF);
			curr = dacToCurrent(4.0f * dacCode / 4096.0f);
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				curr = (float) (val & 0x0FFF);
			}

		}
		return curr;

	}

	// get voltage setpoint in kV max 120kV
	public float getVoltageSetpoint() {
		float volt = 0;
		if (!simulated) {
			// Example: code 1536 is 1.5 V, which dacToVoltage turns into 60 kV.
			int val = 0xFFFF & readRegister((short) 66);
			short dacCode = (short) (val & 0x0FFF);
			volt = dacToVoltage(4.0f * dacCode / 4096.0f);
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				volt = (float) (val & 0x0FFF);
			}
		}

		return volt;

	}

	// get voltage reading in kV max 120kV
	public float getVoltageReading() {
		float volt = 0;
		if (!simulated) {
			// Register 72 is masked to 12 bits before the same conversion.
			int val = readRegister((short) 72) & 0x0FFF;
			short dacCode = (short) (val);
			volt = dacToVoltage(4.0f * dacCode / 4096.0f);
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				volt = (float) val;
			}
		}

		return volt;

	}

	// get current reading in uA max 42uA
	public float getCurrentMonitor() {
		float curr = 0;
		if (!simulated) {
			int val = readRegister((short) 74) & 0x0FFF;
			short dacCode = (short) (val);
			curr = dacToCurrent(4.0f * dacCode / 4096.0f);
			if (sourceType.equals(Manufacturer.MOXTEK)) {
				curr = (float) val;
			}
		}
		return curr;

	}

	// reads the FPGA version and remembers it
	private int readFpgaVersion() {
		// Caches the result in fpgaVersion, using -1 in simulation.
		short version;
		if (simulated) {
			version = -1;
			fpgaVersion = -1;
		} else {
			version = readRegister((short) 2);
			fpgaVersion = version;
		}
		return version;
	}

	// kV to DAC volts, limited to 3V
	private float voltageToDac(float kv) {
		// Maps 0-120 kV onto 0-3 V; a request above 3 V is logged and 3 V is returned. Example:
		// 150 kV computes to 3.75 V and yields 3.0.
		float dac = 3.0f;
		float requested = kv * 3.0f / 120.0f;
		if (requested > 3.0f) {
			Log.e("v2dac", "requested voltage too high! " + requested);
		} else {
			dac = requested;
		}
		return dac;
	}

	// uA to DAC volts, limited to 0.84V
	private float currentToDac(float ua) {
		// Maps 0-42 µA onto 0-0.84 V; a request above 0.84 V is logged and replaced by the limit.
		float dac = 0.84f;
		float requested = ua * 0.84f / 42.0f;
		if (requested > 0.84f) {
			Log.e("c2dac", "requested current too high! " + requested);
		} else {
			dac = requested;
		}
		return dac;
	}

	private float dacToVoltage(float dac) {
		return 120.0f * dac / 3.0f;
	}

	private float dacToCurrent(float dac) {
		return 42.0f * dac / 0.84f;
	}

	/**
	 * Like enableChannel, needs gpio from openDevice.
	 */
	public void disableChannel(int port) {
		gpio.write(port, false);
	}

	/**
	 * Reads the static flag, so every instance gives the same answer.
	 */
	public boolean isNewFpga() {
		return newFpga;
	}

	/**
	 * Loads an FPGA image over SPI and waits for the FPGA to answer with its
	 * id.
	 */
	public boolean loadFpgaImage(byte[] image, int length) {
		// Returns false unless the image went out and the FPGA answered with the expected id.
		boolean loaded = false;
		// The register clock is switched off before the image goes out, and the first register
		// access after loading switches it back on.
		if (registerClockOn) {
			setRegisterClock(false);
		}
		Log.d("FpgaSpiImageLoad", "starting");
		// The semaphore is held while the image is written; the tryAcquire below can only succeed
		// once a permit has been given back.
		try {
			SemaphoreLock.getInstance().acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try {
			// GPIO port fpgaLoadPort is raised, dropped and raised again before the image is sent.
			enableChannel(fpgaLoadPort);
			disableChannel(fpgaLoadPort);
			enableChannel(fpgaLoadPort);
			Log.d("FpgaSpiImageLoad", "before SpiWriteThread");
			new WriteThread(this, image, length).start();
			Log.d("FpgaSpiImageLoad", "after SpiWriteThread");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If no permit comes back within the tryAcquire limit, the method returns false without
		// polling.
		if (SemaphoreLock.getInstance().tryAcquire(30000L)) {
			SemaphoreLock.getInstance().release();
			Log.d("FpgaSpiImageLoad", "before waiting");
			int count = 0;
			boolean waiting = true;
			while (waiting) {
				// Polls the id register every 10 ms and gives up once count passes 100, about a
				// second of polling; each poll also switches the register clock back on if needed.
				if (getWhoAmI() != 4660) {
					try {
						Thread.sleep(10L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.i("FpgaSpiImageLoad", "startup counter " + count);
					waiting = false;
				}
				if (count++ > 100) {
					Log.i("FpgaSpiImageLoad", "Failed loading fpga");
					return loaded;
				}
			}
			Log.d("FpgaSpiImageLoad", "after waiting");
			// Sets bits 0-3 of register 6 after a successful load, the state endExposure restores
			// for bit 0.
			setFpgaChannelBit(0);
			setFpgaChannelBit(1);
			setFpgaChannelBit(2);
			setFpgaChannelBit(3);
			int whoAmI = getWhoAmI();
			int version = readFpgaVersion();
			// The version decides both newFpga and, above 200, the MOXTEK source type.
			if (version >= 43) {
				newFpga = true;
			}
			if (version > 200) {
				sourceType = Manufacturer.MOXTEK;
			}
			Log.i("FpgaSpiImageLoad", "Fpga whoAmI " + whoAmI + " version "
					+ version + " boardRev " + getBoardRevision());
			return true;
		}
		return loaded;
	}

	/**
	 * Sleeps for roughly the rasters still missing, then reads numSamples words in one transfer
	 * from the address chosen by rasterMode.
	 */
	public short[] getRaster(int numSamples, int requestedSize) {
		int numRastersNeeded;
		// A known FIFO fill shortens the wait. Example: 8192 samples, fifoDepth 4096 and 512
		// pixels per raster leave 8 rasters.
		if (fifoDepth <= 0) {
			numRastersNeeded = numSamples / pixelsPerRaster;
		} else {
			numRastersNeeded = (numSamples - fifoDepth) / pixelsPerRaster;
		}
		// Thread.sleep takes milliseconds, so the raster period in µs is divided by 1000. Example:
		// 5000 µs and 8 rasters sleep 40 ms; a FIFO already past the request gives a negative
		// value and no sleep.
		int waitTime = rasterPeriod / 1000 * numRastersNeeded;
		if (waitTime > 0) {
			try {
				Thread.sleep(waitTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (waitTime > 70 & fifoDepth > 0) {
				Log.d("getRaster",
						"-wait " + waitTime + "us, rp " + rasterPeriod
								+ "us,  numRastersNeeded " + numRastersNeeded
								+ " next transferPeriod(ms) "
								+ transferPeriodUs / 1000);
			} else {
				Log.d("getRaster", "wait " + waitTime + "us, rp "
						+ rasterPeriod + "us,  numRastersNeeded "
						+ numRastersNeeded);
			}
		} else {
			Log.d("getRaster",
					"+wait " + waitTime + "us, rp " + rasterPeriod
							+ "us, numRastersNeeded " + numRastersNeeded
							+ " next transferPeriod(ms) "
							+ transferPeriodUs / 1000);
		}
		short[] raster;
		switch (rasterMode) {
		case 2:
			raster = readRaster((short) 0x8080, numSamples);
			break;
		case 3:
			raster = readRaster((short) 0x80A0, numSamples);
			break;
		default:
			raster = readRaster((short) 0x8070, numSamples);
			break;
		}
		// fifoDepth here is the value trailing the raster just read.
		availableSamples = fifoDepth;
		Log.i("getRaster", "availableSamples " + availableSamples + " size "
				+ numSamples + " (" + requestedSize + ")");
		return raster;
	}

	/**
	 * Reads a rolloff table, one value per line, from the rolloff directory.
	 * A missing file gives a table filled with 32767.
	 */
	public short[] readRolloffTable(String fileName, int size) {
		// In simulation the method returns size zeros without touching the file system.
		short[] table = new short[size];
		if (!simulated) {
			// The directory and file name are joined directly, so rolloffPath must end in a
			// separator.
			String path = rolloffPath + fileName;
			File file = new File(path);
			int count;
			// A missing file fills all size entries with 32767, so no trimming follows.
			if (!file.exists()) {
				Log.e("readRolloffTable", " No file found " + path);
				for (count = 0; count < size; count++) {
					table[count] = 32767;
				}
			} else {
				count = 0;
				try {
					BufferedReader reader = new BufferedReader(new FileReader(file));
					String line;
					try {
						// Stops at size lines or end of file; a line that Short.valueOf cannot
						// parse ends the loop through the outer catch, keeping the lines read so
						// far.
						while (count < size && (line = reader.readLine()) != null) {
							table[count] = Short.valueOf(line);
							count++;
						}
					} finally {
						reader.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Shortens the result to the lines actually read, so a short file gives a short table
			// that loadNormTable then resizes.
			short[] trimmed = new short[count];
			System.arraycopy(table, 0, trimmed, 0, count);
			table = trimmed;
		}
		return table;
	}

	public void enableAutoShutdown() {
		autoShutdown = true;
	}

	public void disableAutoShutdown() {
		autoShutdown = false;
	}

	/**
	 * In simulation a fixed id is returned instead of a register read.
	 */
	public int getWhoAmI() {
		return simulated ? 30516 : readRegister((short) 0);
	}

	public int getBoardRevision() {
		return simulated ? 0 : readRegister((short) 8);
	}

	public int getFpgaVersion() {
		return fpgaVersion;
	}

	/**
	 * The set register holds a period, and the self-inverse rpmToPeriod turns it back into rpm.
	 * Example: 5000 gives 3000 rpm; 0 gives Integer.MAX_VALUE.
	 */
	public int getChopperSetRpm() {
		return rpmToPeriod(getChopperSetRate());
	}

	// waits until the FIFO holds at least half of the requested samples
	public void fifoPreload(int numSamples) {
		// Stores each poll in fifoDepth for the next getRaster; the loop has no time limit and
		// ends only once the FIFO holds half the requested samples.
		int count = 0;
		while ((fifoDepth = getFifoDepth()) < numSamples / 2) {
			try {
				Thread.sleep(5L);
				count++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("fifoPreload", "lastFifoDepth " + fifoDepth + " cnt " + count);
	}

	/**
	 * The period is cast to short before setChopperRate, so periods above 32767 µs, i.e. 457 rpm
	 * or less, wrap in rasterPeriod as well as in the register.
	 */
	public void setChopperRpm(int rpm) {
		setChopperRate((short) rpmToPeriod(rpm));
	}

	/**
	 * Starts the chopper if needed and waits up to 10 seconds until it runs
	 * above 95% of the target speed.
	 */
	public boolean startChopperWheel() {
		// Returns false if 10 seconds pass without an accepted reading, leaving the chopper
		// running.
		boolean started = false;
		if (!isChopperRunning()) {
			setChopperRpm(targetRpm);
			startChopper();
		}
		// Example: a target of 3000 rpm accepts readings above 2850.
		int minRpm = (int) (targetRpm * 0.95f);
		long startTime = System.currentTimeMillis();
		// Starting at 5000 means a first reading below 5000 is never accepted; e.g. readings 2900
		// then 2910 succeed on the second check.
		int lastRpm = 5000;
		boolean waiting = true;
		while (waiting) {
			if (System.currentTimeMillis() - startTime > 10000L) {
				return started;
			}
			int rpm = getChopperRpm();
			if (lastRpm <= rpm && rpm > minRpm) {
				waiting = false;
			}
			Log.d("startChopperWheel", "current RPM " + rpm + " target is > " + minRpm);
			try {
				Thread.sleep(250L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lastRpm = rpm;
		}
		started = true;
		return started;
	}

	public boolean initialize() {
		initialized = true;
		return openDevice();
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Opens both FTDI devices if needed, then sets up GPIO on one and the SPI master on the other;
	 * returns false when either is missing or the GPIO device is not open.
	 */
	public boolean openDevice() {
		boolean opened = true;
		if (ftDevice == null) {
			try {
				// Open failures are only logged; the null checks below decide the result.
				ftDevice = driver.openByIndex(context, 1);
			} catch (Exception e) {
				Log.e("GetDeviceInformation", "ftDev = " + ftDevice);
			}
		}
		if (ftDeviceSecond == null) {
			try {
				ftDeviceSecond = driver.openByIndex(context, 0);
			} catch (Exception e) {
				Log.e("GetDeviceInformation", "ftDev1 = " + ftDeviceSecond);
			}
		}
		if (ftDevice != null && ftDeviceSecond != null) {
			// Only the GPIO device is checked with isOpen before both are set up.
			if (ftDevice.isOpen()) {
				FT_4222_Device gpioDevice = new FT_4222_Device(ftDevice);
				gpioDevice.init();
				FT_4222_Device spiDevice = new FT_4222_Device(ftDeviceSecond);
				spiDevice.setClock((byte) 3);
				gpio = new FT_4222_Gpio(gpioDevice);
				// Once the GPIO lines are set up, the FPGA load line is driven high before any
				// image load.
				gpio.init(new int[] { 1, 1, 1, 1 });
				enableChannel(fpgaLoadPort);
				fpgaChannel = spiDevice.getSpiMasterDevice();
				fpgaChannel.reset();
				// The register clock ends off here, and the first register access switches it on.
				setRegisterClock(false);
			} else {
				opened = false;
			}
		} else {
			Log.e("GetDeviceInformation", "ftDev " + ftDevice + " ftDev1 "
					+ ftDeviceSecond);
			Log.e("GetDeviceInformation", "DIC " + context + " devCount "
					+ deviceCount);
			opened = false;
		}
		return opened;
	}

	/**
	 * Outside simulation both devices must still be open, since each is closed without a null
	 * check.
	 */
	public void closeDevice() {
		if (!simulated) {
			ftDevice.close();
			ftDevice = null;
			ftDeviceSecond.close();
			ftDeviceSecond = null;
		}
	}

	/**
	 * Looks for the two FTDI devices and opens them. Without them the
	 * controller may switch to simulation.
	 */
	public boolean getDeviceInformation() throws InterruptedException {
		// Exactly two FTDI devices are required; any other count returns false and switches to
		// simulation when SimulationSettings allows it.
		boolean found = false;
		deviceCount = this.driver.createDeviceInfoList(context);
		Log.i("GetDeviceInformation", "Device number = " + Integer.toString(deviceCount));
		if (deviceCount != 2) {
			if (SimulationSettings.isSimulationAllowed()) {
				simulated = true;
			}
		} else {
			// Always true at this point, since the outer branch already required two devices.
			if (deviceCount == 2) {
				deviceList = new D2xxManager.FtDeviceInfoListNode[deviceCount];
				this.driver.getDeviceInfoList(deviceCount, deviceList);
				Log.d("GetDeviceInformation", "deviceList[0].flags " + deviceList[0].flags);
				Log.d("GetDeviceInformation", "deviceList[1].flags " + deviceList[1].flags);
				Log.e("GetDeviceInformation", "ftDev " + ftDevice + " ftDev1 " + ftDeviceSecond);
				openDevice();
				// The result of openDevice is ignored, so found becomes true even when opening
				// failed.
				libraryVersion = formatVersion(D2xxManager.getLibraryVersion());
				Log.i("GetDeviceInformation", "FTDI library version " + libraryVersion);
				switch (deviceList[0].type) {
				case 0:
					chipType = "FT232B";
					break;
				case 1:
					chipType = "FT8U232AM";
					break;
				case 3:
					chipType = "Unknown";
					break;
				case 4:
					chipType = "FT2232";
					break;
				case 5:
					chipType = "FT232R";
					break;
				case 6:
					chipType = "FT2232H";
					break;
				case 7:
					chipType = "FT4232H";
					break;
				case 8:
					chipType = "FT232H";
					break;
				case 9:
					chipType = "FTDI X_SERIES";
					break;
				case 10:
				case 11:
				case 12:
					chipType = "FT4222";
					break;
				default:
					chipType = "FT232B";
					break;
				}
			} else {
				chipType = "NoName";
				libraryVersion = formatVersion(D2xxManager.getLibraryVersion());
			}
			found = true;
		}
		return found;
	}

	/**
	 * Returns 0 until configure has created the timer; otherwise the total time divided by 1000.
	 */
	public Integer getRunTime() {
		return exposureTimer != null
				? Integer.valueOf((int) (exposureTimer.getTotalTime() / 1000L))
				: Integer.valueOf(0);
	}

	public int getPixelsPerRaster() {
		return pixelsPerRaster;
	}

	public int getAveragerControl() {
		return averagerControl;
	}

	public int getDecimatorGain() {
		return decimatorGain;
	}

	public int getAdcDivisor() {
		return adcDivisor;
	}

	/**
	 * Integer division: 80000 / 5000 = 16 rasters, times pixels per raster; a period above 80000
	 * gives 0, and a period of 0 throws.
	 */
	public int computeTransferSize() {
		return transferPeriodUs / rasterPeriod * pixelsPerRaster;
	}

	/**
	 * Ends the exposure before clearing dataReady, so later status queries fall back to register
	 * reads.
	 */
	public void stopImageCollection() {
		endExposure();
		dataReady = false;
		disableDetectorCtrl();
		Log.d("stopImageCollection", "voltage set counter " + getVoltageSetCounter());
		Log.d("stopImageCollection", "current set counter " + getCurrentSetCounter());
		Log.d("stopImageCollection", "hvenable set counter " + getHvEnableCounter());
	}

	/**
	 * Zeroes voltage and current before opening the interlock and turning off the safety LEDs.
	 */
	public void stopSource() {
		if (simulated) {
			sourceActive = false;
		} else {
			setHvVoltage(0.0f);
			setHvCurrent(0.0f);
			setHvInterlock(false);
			sourceActive = false;
		}
	}

	/**
	 * Needs configure first: the normalization tables come from rolloffPath and are sized by
	 * pixelsPerRaster, and the PMT voltages come from the stored channel values.
	 */
	public void startChopper() {
		chopperRunning = true;
		if (!simulated) {
			enableReg32Bit0();
			enableReg32Bit1();
			loadNormalizationTables();
			setChanAVoltage(chanAVoltage);
			setChanBVoltage(chanBVoltage);
		}
	}

	/**
	 * Clears register 32 bits 0 and 1 and drives both PMT voltages to code 0.
	 */
	public void stopChopper() {
		chopperRunning = false;
		if (!simulated) {
			disableReg32Bit0();
			disableReg32Bit1();
			setChanAVoltage(0.0f);
			setChanBVoltage(0.0f);
		}
	}

	// reads the status word from register 22 while no raster read refreshes it
	public void pollStatus() {
		// Register 22 is only read while no raster read is filling statusWord.
		if (!simulated && !dataReady)
			statusWord = readRegister((short) 22);
	}
} // end class
