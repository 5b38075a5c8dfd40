/*
 * Runs an instrument system check as an image collection that reads generated test patterns
 * instead of detector data. prepare starts the chopper wheel and creates a gray image.
 * shouldRestart watches source enable, HV, safety, voltage and current and records faults in
 * errorState. Rasters are appended to the image until it holds more than 2000, which sets
 * checkFinished for SystemCheckAsyncTask. After that wait, hasNoError picks onCheckSucceeded,
 * which exports a TIFF, or onCheckFailed.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalterex.femlibrary.ChopperWheelParams;
import com.jalterex.femlibrary.DetectorParams;
import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.ImageCollector;
import com.jalterex.femlibrary.InstrumentParams;
import com.jalterex.femlibrary.SourceParams;
import com.jalterex.imagelibrary.Colormap;
import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.AlertUtils;
import com.jalterex.utilslibrary.ArrayUtils;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.GpsTracker;

import java.util.Calendar;

public class SystemCheckTask extends ImageCollector {
    private Integer sampleCount;
    private int stride = 4;
    private int averageCount = 2;
    private Image image;
    /**
     * Set true only in isFinished, and cleared by SystemCheckAsyncTask before each collect. That
     * task polls it once per second.
     */
    boolean checkFinished;
    ProgressDialog progressDialog;
    /**
     * Only the constructor sets NO_ERROR. prepare and shouldRestart write failure values, and when
     * several checks fail in one pass the last one written is kept.
     */
    private SystemCheckError errorState;
    private Activity activity;

    SystemCheckTask(Activity mActivity) {
        // The period per revolution, 60 / rpm, is divided by stride to give the time per sample,
        // and the run time is divided by that. Example: 1200 rpm and stride 4 give 0.0125 s, so 10
        // s gives 800 samples. An rpm of 0 makes the period infinite and the count 0.
        this.sampleCount = (int) (SourceParams.systemCheckRunTimeSeconds.intValue() / (1F / (ChopperWheelParams.rpm.intValue() / 60F) / (stride * 1F)));
        checkFinished = false;
        errorState = SystemCheckError.NO_ERROR;
        activity = mActivity;
    }

    /**
     * SystemCheckAsyncTask reads this twice: on the background thread to choose success or failure
     * handling, and in onPostExecute to choose the dialog.
     */
    final Boolean hasNoError() {
        return errorState.equals(SystemCheckError.NO_ERROR) ? true : false;
    }

    @Override
    public void prepare() {
        FemController femControllerInstance = FemController.getInstance();
        // Five attempts in all. After the fifth failure this marks the check failed and returns
        // before image is created, so image stays null and isFinished ends the collection.
        int retries = 5;
        while (!femControllerInstance.startChopperWheel()) {
            int remaining = retries - 1;
            // The number logged is the count before the decrement. Five failures log 5, 4, 3, 2
            // and 1, and the one that logs 1 also sets CHOPPER_NOT_STARTED.
            Log.e("startChopperWheelAndWai", "Failed to start chopper wheel, retrying (SystemCheck)" + retries);
            if (remaining <= 0) {
                errorState = SystemCheckError.CHOPPER_NOT_STARTED;
                return;
            }
            retries = remaining;
        }
        femControllerInstance.getCounter58();
        femControllerInstance.getCounter60();
        image = new Image(Image.getLayoutVersion(), femControllerInstance.getFpgaVersion(), Calendar.getInstance().getTimeInMillis(), averageCount, stride, femControllerInstance.getPixelsPerRaster());
        image.setUser("system_check");
        image.setSourceSerialNumber(SourceParams.serialNumber);
        image.setSerialNumber(InstrumentParams.serialNumber);
        image.setColorScheme(Colormap.GRAY);
    }


    @Override
    public boolean shouldRestart() {
        boolean abortTransmission = false;
        FemController femControllerInstance = FemController.getInstance();

        // Check for source failure
        long elapsedMilliseconds = System.currentTimeMillis() - senderStartTime;
        // With a maximum source voltage of 0 or less this whole block is skipped, so errorState is
        // unchanged and the method returns false.
        if (SourceParams.maxVoltage > 0.0f) {
            if (!femControllerInstance.isTubeEnabled() && (elapsedMilliseconds > 2000)) {
                Log.e("rasterSender", "source is not enabled");
                Log.d("rasterSender", "source " + femControllerInstance.getVoltageReading() + "kV, " + femControllerInstance.getCurrentMonitor() + "uA");
                Log.e("Source Error", "Enable failed - OpStat 0x" + Integer.toHexString(femControllerInstance.getStatusWord()));
                abortTransmission = true;
                errorState = SystemCheckError.SOURCE_NOT_READY;
            }
            if (!femControllerInstance.isHvEnabled() && (elapsedMilliseconds > 1000)) {
                Log.e("rasterSender", "source HV is not enabled");
                Log.d("rasterSender", "source " + femControllerInstance.getVoltageReading() + "kV, " + femControllerInstance.getCurrentMonitor() + "uA");
                Log.e("Source Error", "HV is not enabled - OpStat 0x" + Integer.toHexString(femControllerInstance.getStatusWord()));
                abortTransmission = true;
                errorState = SystemCheckError.SOURCE_NOT_READY;
            }
            // This runs after the two checks above, so when safety also fails, errorState ends as
            // LED_NOT_WORKING.
            if (!femControllerInstance.isSafetyOk()) {
                Log.e("rasterSender", "all led's not on");
                Log.e("Led Error", "Status Not Ready - OpStat 0x" + Integer.toHexString(femControllerInstance.getStatusWord()));
                abortTransmission = true;
                errorState = SystemCheckError.LED_NOT_WORKING;
            }
            // From 10 s on, a mismatch sets VOLTAGE_CURRENT but not abortTransmission. Collection
            // goes on, and the failure shows only through hasNoError at the end.
            if (elapsedMilliseconds > 10000) {
                // periodically read the current and voltage and
                // verify they're what we think they should be
                float currentReading = femControllerInstance.getCurrentMonitor();
                // A monitor reading of 20 becomes 2e-5 after dividing by one million, which is the
                // value expected below.
                currentReading = (currentReading / 1000f) / 1000f;
                float voltageReading = femControllerInstance.getVoltageReading();
                // Scaled by 1000 to compare against 70000. A reading of 70.4 gives 70400, 400 off,
                // and passes. A reading of 68.5 gives 68500, 1500 off, and fails.
                voltageReading *= 1000f;
                // Must match the 70 kV that SystemCheckAsyncTask passes to collect. The 20e-6 A
                // expected below pairs with its 20.
                final float voltageSetting = 70000F;
                if (Math.abs(voltageReading - voltageSetting) > 1000f) {
                    errorState = SystemCheckError.VOLTAGE_CURRENT;
                    Log.e("Source Failure", "Reported source voltage out of range " + voltageReading + "V");
                }

                // expect 20 uA, within 5 uA
                if (Math.abs(currentReading - 2e-05F) > 5e-06F) {
                    // A reading of 26 gives 2.6e-5, which is 6e-6 from the target and fails. A
                    // reading of 24 gives 4e-6 and passes.
                    errorState = SystemCheckError.VOLTAGE_CURRENT;
                    Log.e("Source Failure", "Reported source current out of range " + currentReading + "A");
                }
                Log.d("checkForErrors", "Source voltage " + voltageReading + "V, current " + currentReading + "A");
            }

        }

        // report on the system state
        if (femControllerInstance.getAuxStatus() != 0) {
            Log.d("rasterSender", "Fpga ErrorStatusReg = " + (int) femControllerInstance.getAuxStatus());
        }
        // True only for the enable, HV and safety faults. Voltage or current drift never makes it
        // true.
        return abortTransmission;
    }

    @Override
    public short[] readRaster(int sampleNumber, int length) {
        FemController femControllerInstance = FemController.getInstance();
        // sampleNumber and length are ignored. Each call returns a new test pattern sized from the
        // transfer size divided by pixels per raster, and from pixels per raster.
        return Image.generateTestPattern(femControllerInstance.computeTransferSize() / femControllerInstance.getPixelsPerRaster(), femControllerInstance.getPixelsPerRaster());
    }

    /**
     * Appends length samples to pixels, then adds rasters until their pixels per raster reach
     * length. It adds at least one, even when length is 0.
     */
    @Override
    public void onRasterRead(int sampleNumber, short[] raster, int length) {
        int processed = 0;
        image.beginUpdate();
        int offset;
        // append the new samples to the image's raw data
        if (image.pixels == null) {
            image.pixels = new short[length];
            offset = 0;
        } else {
            offset = image.pixels.length;
            // With 1024 pixels stored and length 512, the array grows to 1536 and the copy starts
            // at 1024.
            image.pixels = ArrayUtils.resizeShortArray(image.pixels, offset + length);
        }
        System.arraycopy(raster, 0, image.pixels, offset, length);
        // This rounds up. With length 1000 and 256 pixels per raster it adds rasters at 256, 512,
        // 768 and 1024, four in all.
        do {
            image.addRaster();
            processed += image.getPixelsPerRaster();
        } while (processed < length);
        image.updateRangeLast(length);
        image.endUpdate();
    }

    /**
     * Passing 2000 rasters sets checkFinished, which releases the wait in SystemCheckAsyncTask. It
     * then stops the chopper and records the acquisition parameters.
     */
    @Override
    public boolean isFinished() {
        FemController femControllerInstance = FemController.getInstance();
        // image is null when prepare gave up on the chopper. Returning here leaves checkFinished
        // false, so SystemCheckAsyncTask's wait ends only once isRunning turns false.
        if (image == null) {
            return true;
        }
        // The test is strictly greater, so 2001 rasters are needed.
        if (image.getRastersPerImage() > 2000) {
            checkFinished = true;

            // The header is filled before stopChopper, so its counters and readings are taken
            // while the chopper still runs.
            recordValues(image);
            femControllerInstance.stopChopper();
            return true;
        }
        return false;
    }

    /**
     * Fills the image header with the instrument parameters, the source and board readings and the
     * location, and the acquisition time so far. The scan screen does the same for each scan.
     */
    static void recordValues(Image image) {
        FemController femControllerInstance = FemController.getInstance();
        // These use the same scaling as shouldRestart: voltage times 1000 and current divided by
        // one million, and the setpoints likewise.
        float voltageReading = femControllerInstance.getVoltageReading() * 1000f;
        float currentReading = femControllerInstance.getCurrentMonitor();
        currentReading = (currentReading / 1000f) / 1000f;
        final float voltageSetpoint = femControllerInstance.getVoltageSetpoint() * 1000.0f;
        float currentSetpoint = (femControllerInstance.getCurrentSetpoint() / 1000f) / 1000f;
        final GpsTracker gpsTracker = GpsTracker.getInstance();
        // All four stay 0 when no GpsTracker instance exists, which cannot be told apart from a
        // real reading of 0.
        float latitude = 0;
        float longitude = 0;
        float altitude = 0;
        float accuracy = 0;
        if (gpsTracker != null) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            altitude = gpsTracker.getAltitude();
            accuracy = gpsTracker.getAccuracy();
        }

        // Every value is passed by position, many of them adjacent floats and ints. The order must
        // follow setValues' parameter list, because a swap still compiles.
        image.setValues(InstrumentParams.serialNumber, ChopperWheelParams.rpm, ChopperWheelParams.slot1Slope.floatValue(), ChopperWheelParams.slot2Slope.floatValue(), ChopperWheelParams.slot3Slope.floatValue(), ChopperWheelParams.slot4Slope.floatValue(), ChopperWheelParams.slot1Intercept, ChopperWheelParams.slot2Intercept, ChopperWheelParams.slot3Intercept, ChopperWheelParams.slot4Intercept,
                SourceParams.maxVoltage, SourceParams.maxCurrent, (int) DetectorParams.chanAVoltage, (int) DetectorParams.chanBVoltage,
                SourceParams.serialNumber, femControllerInstance.getBoardRevision(), femControllerInstance.getCounter58(), femControllerInstance.getCounter60(), femControllerInstance.getChannelBCount(), femControllerInstance.getRasterMode(),
                femControllerInstance.getAdcDivisor(), femControllerInstance.getAveragerControl(), femControllerInstance.computeTransferSize(), femControllerInstance.getChannelACount(), femControllerInstance.getChannelBCount(), (int) femControllerInstance.getPmtVoltageA(), (int) femControllerInstance.getPmtVoltageB(), currentReading, voltageReading, currentSetpoint, voltageSetpoint, latitude, longitude, altitude, accuracy);
    }

    /**
     * Returns the base collector's isRunning(), not the checkFinished field.
     */
    public boolean isFinished2() {
        return isRunning();
    }

    /**
     * Runs on SystemCheckAsyncTask's background thread. The fixed file name means every successful
     * check exports to the same path.
     */
    final void onCheckSucceeded(Activity activity) {
        String filePath = FileStructure.getTiffDirectory() + "system_check" + ".tiff";
        Uri uri = image.exportTiff(filePath);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        FemController femControllerInstance = FemController.getInstance();
        femControllerInstance.setTimerValue(image.getAcquisitionNumSeconds());

        ActivityLogger.getInstance().logSystemCheck();

        Log.d("doneUpdate", "system check successful");
    }

    @Override
    public void onLimitReached() {

    }

    @Override
    public void onStopped() {

    }

    /**
     * This only logs. The failure dialog comes later from onPostExecute.
     */
    final void onCheckFailed(Activity activity) {
        Log.d("doneNoUpdate", "system check UN-successful");
    }

    /**
     * Entry point of the check. It shows the dialog and returns at once, and both buttons act on
     * this same task object.
     */
    public void showStartDialog(Activity activity) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle(activity.getString(R.string.system_check));
        adb.setMessage(activity.getString(R.string.place_instrument_on_check_sample));
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setPositiveButton(activity.getString(R.string.yes), new SystemCheckStartListener(this, activity));
        adb.setNegativeButton(activity.getString(R.string.no), new SystemCheckCancelListener(this, activity));
        adb.setCancelable(false);
        adb.show();
    }

    /**
     * Reached from the No button before any collection starts, so the chopper and source are not
     * touched.
     */
    final void onCheckAborted(Activity activity) {
        Log.d("abortUpdate", "system check aborted");

        AlertUtils.show(activity, activity.getString(R.string.Complete), activity.getString(R.string.system_check_aborted), activity.getString(R.string.ok), false);
    }
}
