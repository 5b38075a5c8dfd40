/*
 * Displays one stored image by id. onCreate reads the id from the intent, looks up the file name
 * and display name in the image table, and derives a .tiff path in the TIFF directory from the
 * file's base name. If that file exists, it shows a spinner dialog, hands the path to
 * ImageLoadTask and attaches the high and low seek-bar listeners. Each failure shows a
 * non-cancelable error dialog whose OK goes to ExitDialogListener. loadScaledBitmap turns an Image
 * into a Bitmap within a low-to-high level range.
 */
package com.sellerex.hbi120;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalterex.imagelibrary.Image;
import com.jalterex.utilslibrary.FileStructure;
import com.jalterex.utilslibrary.HBIMath;
import com.jalterex.utilslibrary.ImageTouchListener;

import java.io.File;

public class ViewImageActivity extends android.support.v7.app.AppCompatActivity {
    
    ProgressDialog progressDialog;
    private SeekBar hiSeekBar;
    private SeekBar loSeekBar;
    private FrameLayout imageFrame;
    ImageView imageView;
    private DatabaseHelper databaseHelper;
    private long imageId = 0;
    String fileName;
    private String imageTitle;
    private String baseName;
    
    Image image;
    Bitmap bitmap;
    
    int maxLevel = 255;
    int minLevel = 0;
    
    private HBIMath hbiMath = new HBIMath();
    
    /**
     * With uniform sampling enabled, the resampler is first initialized for this image's pixels
     * per raster and the pixels are then resampled; otherwise the raw pixels are used. low and
     * high pass straight to toBitmap.
     */
    final Bitmap loadScaledBitmap(Image image, int low, int high){
        Bitmap imageBitmap;
        if(AppPreferences.getInstance().isUniformSample() == true){
            hbiMath.initResampleUniformSpeed(image.getPixelsPerRaster());
            imageBitmap = image.toBitmap(hbiMath.resampleData(image.pixels), image.getRastersPerImage(), low, high);
        }else{
            imageBitmap = image.toBitmap(image.pixels, image.getRastersPerImage(), low, high);            
        }
        return imageBitmap;
    }
    
    public void showErrorDialog(String errorMessage){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ViewImageActivity.this);
        builder.setMessage(errorMessage);
        builder.setTitle(getString(R.string.error));
        builder.setPositiveButton(getString(R.string.ok), new ExitDialogListener(this));
        // Not cancelable, so the dialog closes only through OK and ExitDialogListener.
        builder.setCancelable(false);
        builder.create().show();        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Bundle b = getIntent().getExtras();
        if(b == null)
            showErrorDialog(("No item to display."));
        else
            imageId = b.getLong("imageId");    
       
        hiSeekBar = (SeekBar) findViewById(R.id.viewImageSeekBarH);
        loSeekBar = (SeekBar) findViewById(R.id.viewImageSeekBarL);
        
        imageView = (ImageView) findViewById(R.id.viewImageView);
        // The MATRIX scale type draws the image through the view's image matrix instead of fitting
        // it to the view.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageFrame = (FrameLayout) findViewById(R.id.viewImageFrame);

        /**
         * Handles touch gestures on the image
         */
        imageFrame.setOnTouchListener(new ImageTouchListener(imageFrame, imageView, 1));        
        
        databaseHelper = DatabaseHelper.getInstance(this);
        fileName = databaseHelper.imageTable.getImageFilename((float) imageId);
        imageTitle = databaseHelper.imageTable.getImageName(imageId);
       
        if(fileName == null)
            showErrorDialog(("Not able to retrieve an image file."
                       + "(" + imageId + ")"));
        else{    
        
            // Strips the last extension: "scan01.png" has its dot at 6, giving "scan01" and then
            // "scan01.tiff". A name with no dot (-1) or a leading dot (0) is kept whole, so ".raw"
            // becomes ".raw.tiff".
            int index = fileName.lastIndexOf('.');
            if(index > 0){
                baseName = fileName.substring(0, index );
            }else{
                baseName = fileName;
            }
            String tiffFileName = FileStructure.getTiffDirectory() + baseName  + ".tiff";
            File f = new File(tiffFileName);
            
            // Checked before the progress dialog appears, so a missing file shows only the error.
            if(f.exists() == false){
                showErrorDialog(("The image file " + fileName 
                        + " does not exist."));
            }else{
                
                setTitle(getTitle() + " - " + imageTitle);
                
                progressDialog = new ProgressDialog(ViewImageActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(getString(R.string.please_wait));
                progressDialog.setMessage(getString(R.string.loading_image) + imageTitle);
                progressDialog.show();
                // The progress dialog is still showing when onCreate returns; ImageLoadTask
                // receives this activity and the TIFF path.
                new ImageLoadTask(this, tiffFileName).execute();


                // Level listeners are attached only when the file exists, after loading has
                // started.
                hiSeekBar.setOnSeekBarChangeListener(new HiSeekBarListener(this));
                loSeekBar.setOnSeekBarChangeListener(new LoSeekBarListener(this));
            }            
        }
    }
}
