/*
 * Fills an Image with raster data as it arrives and draws the image so far into an ImageView,
 * using callbacks overridden from the library's ImageCollector base class. setSource must come
 * first, since the raster, drawing and finish steps all use the image, view and touch listener it
 * stores. Each consumeRaster appends samples and starts a thread running ImageUpdateTask, which
 * calls updateImage to render a bitmap and hand it to the UI thread; an atomic flag drops a render
 * that starts while another is running. shouldRestart records a CollectError that onStopped shows
 * as a dialog, and onReceiveFinished renders the whole image and posts ShowBitmapTask to fit it.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.SourceParams;
import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.ArrayUtils;
import com.jalterex.utilslibrary.HBIMath;
import com.jalterex.utilslibrary.ImageTouchListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ImageCollector extends com.jalterex.femlibrary.ImageCollector {

    ImageView imageView;
    Activity activity;
    Image image;
    /**
     * One resampler is shared by progress renders on background threads and by the final render;
     * it is reinitialised with the pixels per raster before every use.
     */
    private HBIMath mathHelper = new HBIMath();
    /**
     * True while a progress render is running; set by the compareAndSet in updateImage and cleared
     * when it ends or by prepare.
     */
    private final AtomicBoolean updating = new AtomicBoolean();
    /**
     * Written by shouldRestart and read by onStopped; only setSource puts it back to NO_ERROR, so
     * once set it is reported on every stop until the next setSource.
     */
    private CollectError error = CollectError.NO_ERROR;
    ImageTouchListener touchListener;

    public ImageCollector( Activity activity ) {
        this.activity = activity;
    }


    /**
     * update the displayed image; the update is dropped while another one is in progress
     */
    final void updateImage( Image image, int lines, int pixelsPerLine, int rasterIndex, int low, int high ) {
        // Only the thread that flips the flag from false to true renders; any thread arriving
        // meanwhile logs and returns without drawing.
        if( updating.compareAndSet( false, true ) ) {
            Bitmap bitmap;

            // Lines that fit the view's height when one line is scaled to the view's width: a
            // 1000x600 view with 500 pixels per line scales by 2, so 600/2 = 300 lines. A width of
            // 0 makes the quotient infinite, which casts to Integer.MAX_VALUE and is then cut back
            // to lines.
            int imageLines = (int) ( imageView.getMeasuredHeight() / ( (float) imageView.getMeasuredWidth() / pixelsPerLine ));
            // Never draw more lines than have been collected.
            if( lines < imageLines ) {
                imageLines = lines;
            }

            // With uniform sampling on, the pixels are resampled before drawing; otherwise the raw
            // pixels are drawn.
            if( AppPreferences.getInstance().isUniformSample() ) {
                mathHelper.initResampleUniformSpeed( image.getPixelsPerRaster() );
                bitmap = image.makeBitmap( mathHelper.resampleData(image.pixels ), imageLines, lines, pixelsPerLine, low, high, 0 );
            } else {
                 bitmap = image.makeBitmap( image.pixels, imageLines, lines, pixelsPerLine, low, high, 0 );
            }

            // A null bitmap leaves the view as it was.
            if( bitmap != null) {
                // Views may only be changed on the main thread, so off it the bitmap is posted
                // through ImageViewUpdater.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    imageView.setImageBitmap( bitmap);
                } else {
                    activity.runOnUiThread( new ImageViewUpdater( this, bitmap ));
                }
            }
            // Cleared once the bitmap is set or posted, so the flag covers rendering, not the view
            // update itself.
            updating.set( false );
        } else {
            Log.d( "updateImage", "dropping display update" );
        }
    }

    /** Setup the ImageCollector
     * @param image to fill in
     * @param imageView to update as raster data is received
     * @param touchListener is given the final bitmap when receiving finishes
     */
    public void setSource( Image image, ImageView imageView, ImageTouchListener touchListener ) {
        this.image = image;
        this.imageView = imageView;
        this.touchListener = touchListener;
        // Clears an error left by an earlier run so it is not shown again on the next stop.
        error = CollectError.NO_ERROR;
    }

    /**
     * Logs the error and shows a non-cancelable alert with one OK button; off the main thread the
     * same dialog is built by ShowErrorDialogTask via runOnUiThread.
     */
    private void showErrorDialog( String title, String message ) {
        Log.d( "Exception messageBox", title + " exception " + message );
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            AlertDialog messageBox = new AlertDialog.Builder(activity).create();
            messageBox.setTitle( title );
            messageBox.setMessage( message );
            messageBox.setCancelable( false );
            messageBox.setButton( AlertDialog.BUTTON_NEUTRAL, activity.getString( R.string.ok ), new DismissAlertListener( this ));
            messageBox.show();
        } else {
            activity.runOnUiThread( new ShowErrorDialogTask( this, title, message ));
        }
    }

	/**
	 * Clears the render flag before collecting so the first progress update of the new run is not
	 * dropped.
	 */
	@Override
	public void prepare() {
		updating.set( false );
	}
	
	/**
	 * Appends one raster's samples to image.pixels, registers them with the image and starts a
	 * background render. The pixel array is copied into a larger one on every call, so its length
	 * always equals the samples received so far.
	 */
	@Override
	public void consumeRaster(final int rasterIndex, final short[] rasterData, final int rasterLength) {
        int samplesReceived = 0;
        FemController controller = FemController.getInstance();

        image.beginUpdate();

        // append the new raster data after the pixels already collected
        int offset;
        // The first raster allocates exactly its own length; a later one of 500 samples after 1000
        // collected copies into a 1500-long array at offset 1000.
        if( image.pixels == null ) {
            image.pixels = new short[rasterLength];
            offset = 0;
        } else {
            offset = image.pixels.length;
            image.pixels = ArrayUtils.resizeShortArray( image.pixels, offset + rasterLength );
        }

        System.arraycopy(rasterData, 0, image.pixels, offset, rasterLength );
        // addRaster runs once per pixels-per-raster block, rounding up and running at least once:
        // with 256 pixels per raster, 1024 samples give 4 calls and 1000 samples also give 4.
        do {
            image.addRaster();
            samplesReceived += image.getPixelsPerRaster();
        } while( samplesReceived < rasterLength );
        // The image's value range is updated from the last rasterLength samples only, inside the
        // begin/end update pair.
        image.updateRangeLast( rasterLength );
        image.endUpdate();


        // Geometry and range are read now and passed by value to a new thread per raster; if a
        // render is still running, that thread's update is dropped.
        int lines = image.getRastersPerImage();
        int pixelsPerLine = image.getPixelsPerRaster();
        int low = image.getLow();
        int high = image.getHigh();
        new Thread( new ImageUpdateTask( this, lines, rasterIndex, pixelsPerLine, low, high ) ).start();
	}

    /**
     * Ignores the arguments and returns a generated test pattern whose row count is the transfer
     * size divided by pixels per raster, using integer division: 10000 and 256 give 39 rows.
     */
    @Override
    public short[] readRaster(int rasterIndex, int byteCount) {
        FemController controller = FemController.getInstance();
        return Image.generateTestPattern( controller.computeTransferSize() / controller.getPixelsPerRaster(),
                controller.getPixelsPerRaster() );
    }

    /**
     * Never reports completion from this side.
     */
    @Override
	public boolean isFinished() {
		return false;
	}

    /**
     * show the alert corresponding to the collector's error
     */
	@Override
	public void onStopped() {
        // error holds a single value, so at most one of the two dialogs is shown per stop.
        if( error.equals( CollectError.SOURCE_NOT_READY ))
            showErrorDialog( activity.getString( R.string.source_start_error ), activity.getString( R.string.check_and_replace_battery ));
        if( error.equals( CollectError.LED_NOT_WORKING ))
            showErrorDialog( activity.getString( R.string.led_failed ), activity.getString( R.string.check_leds ));
	}

    /**
     * check the source and LED status and record any error found
     * @return True if source needs to restart
     */
	@Override
	public boolean shouldRestart() {
        boolean restart = false;
		FemController controller = FemController.getInstance();
		// Time since the base class's senderStartTime; tube enable gets a 2000 ms grace period and
		// HV and ready 1000 ms, while the LED and register checks apply at once. At 1500 ms a tube
		// that is not enabled yet, with HV and ready fine, records no error.
		long elapsedTime = System.currentTimeMillis() - senderStartTime;
        // All source checks run only when a source voltage is configured; with maxVoltage 0 or
        // below this method never asks for a restart.
        if( SourceParams.maxVoltage > 0 ) {    // source is enabled
            if (!controller.isTubeEnabled() && elapsedTime > 2000 ) {
                Log.e("ImageCollect:checkForEr", "source is not enabled");
                Log.d("ImageCollect:checkForEr", "source " + controller.getVoltageReading() + "kV, " + controller.getCurrentMonitor() + "uA");
                Log.e("ImageCollect:checkForEr", "Enable failed - OpStat 0x" + Integer.toHexString( controller.getStatusWord() ));
                error = CollectError.SOURCE_NOT_READY;
                restart = true;
            }
            if (!controller.isHvEnabled() && elapsedTime > 1000) {
                Log.e("ImageCollect:checkForEr", "source HV is not enabled");
                Log.d("ImageCollect:checkForEr", "source " + controller.getVoltageReading() + "kV, " + controller.getCurrentMonitor() + "uA");
                Log.e("ImageCollect:checkForEr", "HV is not enabled - OpStat 0x" + Integer.toHexString( controller.getStatusWord() ));
                error = CollectError.SOURCE_NOT_READY;
                restart = true;
            }
            if (!controller.isTubeReady() && elapsedTime > 1000) {
                Log.e("ImageCollect:checkForEr", "source is not ready");
                Log.d("ImageCollect:checkForEr", "source " + controller.getVoltageReading() + "kV, " + controller.getCurrentMonitor() + "uA");
                Log.e("ImageCollect:checkForEr", "Status Not Ready - OpStat 0x" + Integer.toHexString(controller.getStatusWord()));
                error = CollectError.SOURCE_NOT_READY;
                restart = true;
            }
            // The checks are not exclusive and each failure overwrites error, so a LED failure
            // replaces an earlier source error and a nonzero register below sets it back to
            // SOURCE_NOT_READY.
            if (!controller.isSafetyOk()) {
                Log.e("ImageCollect:checkForEr", "all led's not on");
                Log.e("ImageCollect:checkForEr", "Status Not Ready - OpStat 0x" + Integer.toHexString(controller.getStatusWord()));
                error = CollectError.LED_NOT_WORKING;
                restart = true;
            }
            // Read on every call, whether or not an earlier check failed.
            short sourceStatus = controller.takeReg212();
            if (sourceStatus != 0) {
                Log.e("rasterSender", "SourceError Status 0x" + Integer.toHexString(sourceStatus));
                error = CollectError.SOURCE_NOT_READY;
                restart = true;
            }
        }
        // The aux status is only logged; it is checked even with the source disabled and never
        // sets an error or a restart.
        if( controller.getAuxStatus() != 0 ) {
            Log.d("ImageCollect:checkForEr", "Fpga ErrorStatusReg = "+( int )controller.getAuxStatus());
        }

        return restart;
	}

	/**
	 * The limit notice is a toast, so it is posted to the UI thread.
	 */
	@Override
	public void onLimitReached() {
        activity.runOnUiThread( new MaxReachedToast( this ));
	}

	/**
	 * Renders every raster with the static display range from ScanActivity, not the image's own
	 * low and high used for progress renders. It does not use the render flag, and the bitmap is
	 * posted even when null.
	 */
	@Override
	public void onReceiveFinished() {
        Bitmap bitmap;
        if( AppPreferences.getInstance().isUniformSample() ) {
            mathHelper.initResampleUniformSpeed( image.getPixelsPerRaster());
            bitmap = image.toBitmap( mathHelper.resampleData( image.pixels ), image.getRastersPerImage(), ScanActivity.displayLow, ScanActivity.displayHigh);
        } else {
            bitmap = image.toBitmap(image.pixels, image.getRastersPerImage(), ScanActivity.displayLow, ScanActivity.displayHigh);
        }
        activity.runOnUiThread( new ShowBitmapTask( this, bitmap ));
    }


}
