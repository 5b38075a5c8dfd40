/*
 * Holds one detector image as a flat array of 16-bit samples together with a large set of
 * acquisition metadata, and converts it between memory, a text format, TIFF, JPEG and Android
 * Bitmaps. Samples are stored raster after raster, so pixel p of raster r sits at index r *
 * pixelsPerRaster + p. Text files go out through saveTextFile and toHeaderString and come back
 * through loadFile and parseHeaderText. TIFF files go out through exportTiff and come back through
 * fromTiff and loadTiff, both using native code. Bitmap rendering scales samples by the min and
 * max fields, which computeRange and updateRangeLast widen from the pixel data, so the range has
 * to be computed before rendering. beginUpdate and endUpdate bracket changes with a shared
 * ExclusiveLock singleton.
 */
package com.jalterex.imagelibrary;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Random;

public class Image implements Serializable {

    static {
        // Runs once when the class is loaded. Every native method declared below resolves against
        // these two libraries, so if either library is missing, class initialisation fails with
        // UnsatisfiedLinkError before any Image can be used.
        System.loadLibrary("files");
        System.loadLibrary("tiff");
    }

    //Metadata initialized with a constructor as minimum requirements
    private int    version;
    private int    fpgaVersion;
    /**
     * Boxed Long, so it stays null after the no-argument constructor until parseHeaderText or
     * readHeaderTags sets it. getAcquired and setValues unbox it, so calling them before then
     * throws NullPointerException.
     */
    private Long   acquired;
    private int    pixelSizeBytes;
    private int    numChopperWheelSlots;
    /**
     * Width of one raster. It is the stride of the flat pixel layout, and parseHeaderText also
     * uses it as the number of pixel text lines.
     */
    private int    pixelsPerRaster;

    //Metadata which may be set later during image update
    private int    rastersPerImage = 0;
    private String serialNumber;
    private float  sourceVoltage;
    private float  sourceCurrent;
    private int    chopperRpmMin;
    private int    chopperRpmMax;
    private int    chopperRequestedRpm;
    private float  chopperSlot1Slope;
    private float  chopperSlot2Slope;
    private float  chopperSlot3Slope;
    private float  chopperSlot4Slope;
    private int    chopperSlot1Intercept;
    private int    chopperSlot2Intercept;
    private int    chopperSlot3Intercept;
    private int    chopperSlot4Intercept;

    private float  sourceRequestedVoltage;
    private float  sourceRequestedCurrent;
    private float  sourceRequestedVoltageReadback;
    private float  sourceRequestedCurrentReadback;
    private String sourceSerialNumber;
    private float  sourceTemperature;

    private int    detectorChannelType;
    private int    detectorAVoltage;
    private int    detectorBVoltage;
    private int    detectorAVoltageActual;
    private int    detectorBVoltageActual;
    private int    detectorA2DDivisor;
    private int    detectorDecimator;
    private int    transferSize;
    private float  acquisitionNumSeconds;
    private int    femBoardLocalTemperature;
    private int    femBoardRemoteTemperature;
    private String user;
    private int    femBoardVersion;
    private float  gpsLat;
    private float  gpsLon;
    private float  gpsAlt;
    private float  gpsAcc;

    //convenience variables computed from metadata at level below header
    private Colormap colorScheme = null;
    /**
     * Colour table built by ColormapBuilder in setColorScheme. makeBitmap passes it to the colour
     * renderer only when colorScheme is non-null.
     */
    private int colors[];
    /**
     * Starts at 65000, and max starts at -65000. Every Java short lies between -32768 and 32767,
     * so the first sample that computeRange scans replaces both. After that both values only ever
     * widen; nothing in this class narrows them again.
     */
    private int min = 65000;
    private int max = -65000;
    /**
     * Display window passed to the native renderers. The defaults 0 and 255 hold until a toBitmap
     * overload stores the caller's values.
     */
    private int low = 0;
    private int high = 255;
    /**
     * Flat raster-major sample array. It is null until loadTiff or parseHeaderText fills it, or a
     * caller assigns it directly, because the field is public.
     */
    public short[] pixels;

    /**
     * Layout version of the text image format.
     */
    public static int getLayoutVersion() {
        // Constant version number of the text layout. It is kept separate from the per-image
        // version field, which is read from and written to the header.
        return 1;
    }

    /**
     * Leaves every field at its default and pixels null. fromTiff and parseHeaderText start from
     * this and fill the fields afterwards.
     */
    public Image(){}

    /**
     * Sets only the minimum header fields. rastersPerImage stays 0 and pixels stays null, so
     * rasters are counted later with addRaster and the sample array has to be supplied separately.
     */
    public Image(int version, int fpgaVersion, long acquired, int pixelSizeBytes, 
            int numChopperWheelSlots, int pixelsPerRaster) {
        this.version = version;
        this.fpgaVersion = fpgaVersion;
        this.acquired = acquired;
        this.pixelSizeBytes = pixelSizeBytes;
        this.numChopperWheelSlots = numChopperWheelSlots;
        this.pixelsPerRaster = pixelsPerRaster;
    }
    /**
     * Builds a synthetic image without touching any instance state. Each sample is random
     * background noise from 0 to 9, and samples strictly inside the middle third of each raster
     * are raised by 20. For pixelsPerRaster 9, bandStart is 3 and bandEnd is 6, so positions 4 and
     * 5 get values from 20 to 29 and all other positions get values from 0 to 9.
     */
    public static short[] generateTestPattern(int rastersPerImage, int pixelsPerRaster) {
        //generate an image pattern to test problems with the pixel structure uint16_t->hk16->java short
        Random r = new Random();
        int i, j, v, index;
        // Integer division sets the band edges. For 100 pixels the edges are 33 and 66, and
        // because both comparisons below are strict, positions 34 through 65 fall inside the band.
        int bandStart = pixelsPerRaster/3, bandEnd = pixelsPerRaster*2/3;
        // bandOffset works out to 20 and edgeOffset to 0. The band therefore sits 20 levels above
        // the background, and the background is left unchanged.
        int step = 10, bandOffset = step + 10, edgeOffset = 0; //debug
        // Size is rasters times pixels. If either argument is negative, this throws
        // NegativeArraySizeException.
        short[] pixels = new short[pixelsPerRaster*rastersPerImage]; //reset array

        for (j = 0; j < rastersPerImage; j++)
        {
            for (i = 0; i < pixelsPerRaster; i++)
            {
                // Uses the same raster-major index as the rest of the class, so the pattern can be
                // rendered directly.
                index = j*pixelsPerRaster+i;
                v = r.nextInt(10);                   // background noise

                if ((i>bandStart) && (i<bandEnd)) {
                    v += bandOffset;
                    pixels[index] = (short) v;
                }
                else {
                    v += edgeOffset;
                    pixels[index] = (short) v;
                }
            }
        }
        return pixels;

    }


    /**
     * Reads a whole text image file into memory, decodes it as ASCII and hands it to
     * parseHeaderText. The result is null when the file is empty or absent, because File.length is
     * 0 in both cases. The result is also null when reading or parsing throws, because the
     * exception is only printed.
     */
    public static Image loadFile(String filename) {
        //Create file
        File file = new File(filename);
        //Read the file
        byte[] text = new byte[(int)file.length()];
        Image image = null;

        if (text.length > 0) {
            //read the whole file
            try {
                FileInputStream fis = new FileInputStream(file);
                fis.read(text, 0, text.length);
                fis.close();
                String contents = new String(text, "ASCII");
                image = parseHeaderText(contents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /*
     * Get an image from a saved Tiff file.
     */
    public static Image fromTiff(String filename) {
        // The boolean returned by loadTiff is discarded. When the native reader returns no pixels,
        // the caller still receives an Image, but its pixels field is null and its metadata is
        // unset, so callers have to check pixels.
        Image image = new Image();
        image.loadTiff(filename);
        return image;
    }

    /**
     * Load Tiff into the this object
     * @param filename file to read
     * @return false if no pixels could be read
     */
    private boolean loadTiff(String filename) {
        // Pixels are read first. When the native reader returns null, the method stops before
        // computeRange, which would otherwise fail on a null array.
        pixels = Image.readTiff(filename);

        if (pixels == null) {
            return false;
        }

        // The range is computed before the metadata calls, so min and max reflect the samples that
        // were just read.
        computeRange();
        // The tag getters used by readHeaderTags take only a tag code and no filename.
        // readTiffMeta therefore has to run first, so that those getters read this file's tags.
        readTiffMeta(filename);
        readHeaderTags();
        // The GPS values are read separately by filename, after the header tags.
        gpsAlt = readTiffGpsAlt(filename);
        gpsLat = readTiffGpsLat(filename);
        gpsLon = readTiffGpsLon(filename);
        gpsAcc = readTiffGpsAcc(filename);

        return true;
    }

    /**
     * Native entry points implemented in the libraries loaded above. The tag getters are keyed by
     * HeaderKey.getCode values.
     */
    public static native short[] readTiff(java.lang.String filename);
    public static native int     getIntTag(int code);
    public static native float   getFloatTag(int code);
    public static native String  getStringTag(int code);
    public static native long    getLongTag(int code);
    public static native void    readTiffMeta(String filename);
    public static native float   readTiffGpsAlt(String filename);
    public static native float   readTiffGpsLat(String filename);
    public static native float   readTiffGpsLon(String filename);
    public static native float   readTiffGpsAcc(String filename);
    /**
     * The three makeArray functions return int arrays that are handed straight to
     * Bitmap.createBitmap with ARGB_8888. Each array therefore holds one packed colour per output
     * pixel, and it has to hold at least width times height entries. The colour variant also
     * receives the table built in setColorScheme.
     */
    public static native int[]   makeArrayForBitmapColor(int rows, int pixelsPerRaster,
            int rastersPerImage, short[] pixels, int min, int high, int low, float scale, int hue[]);
    public static native int[]   makeArrayForBitmap(int rows, int pixelsPerRaster,
            int rastersPerImage, short[] pixels, int min, int high, int low, float scale);
    public static native int[]   makeArrayForSmoothedBitmap(int rows, int pixelsPerRaster,
            int rastersPerImage, short[] pixels, int min, int high, int low, float scale);
    /**
     * Takes every metadata item as a triple of tag code, key name and value. exportTiff builds its
     * argument list in exactly this order, so adding or moving a field means changing both places
     * together.
     */
    public static native void saveTiffWithMeta(java.lang.String filename, short[] pixels,
            float gpsLatitude, float gpsLongitude, float gpsAltitude, float gpsAccuracy,
            int ver, java.lang.String verKey, int verVal,
            int ser, java.lang.String serKey, java.lang.String serVal,
            int fpgaVer, java.lang.String fpgaVerKey, int fpgaVerVal,
            int fbVer, java.lang.String fbVerKey, int fbVerVal,
            int acq, java.lang.String acqKey, long acqVal,
            int pxSz, java.lang.String pxSzKey, int pxSzVal,
            int chpWheel, java.lang.String chpWheelKey, int chpWheelVal,
            int chpMin, java.lang.String chpMinKey, int chpMinVal,
            int chpMax, java.lang.String chpMaxKey, int chpMaxVal,
            int chpReq, java.lang.String chpReqKey, int chpReqVal,
            int chp1Slope, java.lang.String chp1SlopeKey, float chp1SlopeVal,
            int chp2Slope, java.lang.String chp2SlopeKey, float chp2SlopeVal,
            int chp3Slope, java.lang.String chp3SlopeKey, float chp3SlopeVal,
            int chp4Slope, java.lang.String chp4SlopeKey, float chp4SlopeVal,
            int chp1Intercept, java.lang.String chp1InterceptKey, int chp1InterceptVal,
            int chp2Intercept, java.lang.String chp2InterceptKey, int chp2InterceptVal,
            int chp3Intercept, java.lang.String chp3InterceptKey, int chp3InterceptVal,
            int chp4Intercept, java.lang.String chp4InterceptKey, int chp4InterceptVal,
            int pxRast, java.lang.String pxRastKey, int pxRastVal,
            int imgRast, java.lang.String imgRastKey, int imgRastVal,
            int srcV, java.lang.String srcVKey, float srcVVal,
            int srcI, java.lang.String srcIKey, float srcIVal,
            int srcReqV, java.lang.String srcReqVKey, float srcReqVVal,
            int srcReqI, java.lang.String srcReqIKey, float srcReqIVal,
            int srcReqVR, java.lang.String srcReqVRKey, float srcReqVRVal,
            int srcReqIR, java.lang.String srcReqIRKey, float srcReqIRVal,
            int srcSerNum, java.lang.String srcSerNumKey, java.lang.String srcSerNumVal,
            int srcTemp, java.lang.String srcTempKey, float srcTempVal,
            int detCT, java.lang.String detCTKey, int detCTVal,
            int detAV, java.lang.String detAVKey, int detAVVal,
            int detBV, java.lang.String detBVKey, int detBVVal,
            int detAAV, java.lang.String detAAVKey, int detAAVVal,
            int detBAV, java.lang.String detBAVKey, int detBAVVal,
            int detADiv, java.lang.String detADivKey, int detADivVal,
            int detDec, java.lang.String detDecKey, int detDecVal,
            int tSize, java.lang.String tSzKey, int tSzVal,
            int acqsec, java.lang.String acqSecKey, float acqSecVal,
            int femTemp,  java.lang.String femTempKey, int femTempVal,
            int femTempR, java.lang.String femTempRKey, int femTempRVal,
            int user, java.lang.String userKey, java.lang.String userVal
    );

    /**
     * short2String writes the pixel block that toHeaderString appends after the header.
     * string2Short converts one comma-separated pixel line back into samples, and parseHeaderText
     * copies the first rastersPerImage values it returns.
     */
    public static native String short2String(short[] pixels, int numPixelsPerRaster, int numRasters);
    public static native short[] string2Short(String[] lines, int numRasters);


    /**
     * Parses the text format. Lines are split on the platform line separator. The header occupies
     * the lines whose indices run from HEADERSTART.ordinal through HEADEREND.ordinal, and the
     * pixel lines follow. Within the header, each line is matched by its first word, not by its
     * position, and unmatched lines are ignored. Every pixel line holds one pixel position across
     * all rasters, so the pixel block is stored transposed relative to the in-memory layout.
     */
    public static Image parseHeaderText(String text) {
        //break text into lines
        String lineSeparator = System.getProperty("line.separator");
        String lines[] = text.split(lineSeparator);
        // Index of the first pixel line, one past the header end marker. The version 0 case below
        // can change it.
        int stopCount = HeaderKey.HEADEREND.ordinal() + 1;

        Image img = new Image();
        // The upper bound is re-read on every pass. Lowering stopCount inside the loop therefore
        // ends the header scan early.
        for (int i = HeaderKey.HEADERSTART.ordinal(); i < stopCount; i++) {
            // Splitting on a single space makes parts[1] only the first word after the key. The
            // keys handled with indexOf and substring keep the whole remainder instead: a line
            // "SERIALNUMBER AB 12" yields "AB 12", while "USER jo smith" yields only "jo".
            String[] parts = lines[i].split(" ");
            if (parts[0].equals(HeaderKey.HEADERSTART.toString())) {
                String.valueOf(parts[0]);
            } else if (parts[0].equals(HeaderKey.VERSION.toString())) {
                int start = lines[i].indexOf(" ");
                // Integer.valueOf throws NumberFormatException on non-numeric text. That exception
                // propagates to the caller, which in loadFile means a null return.
                img.version = Integer.valueOf(lines[i].substring(start + 1));
                if (img.version == 0)
                    stopCount = 10;
            } else if (parts[0].equals(HeaderKey.FPGAVERSION.toString())) {
                int start = lines[i].indexOf(" ");
                img.fpgaVersion = Integer.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.SERIALNUMBER.toString())) {
                int start = lines[i].indexOf(" ");
                img.serialNumber = String.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.ACQUIRED.toString())) {
                int start = lines[i].indexOf(" ");
                // Parsed as long and autoboxed into the Long field. After this, getAcquired no
                // longer throws on this instance.
                img.acquired = Long.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.PIXELSIZEBYTES.toString())) {
                int start = lines[i].indexOf(" ");
                img.pixelSizeBytes = Integer.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.NUMCHOPPERWHEELSLOTS.toString())) {
                int start = lines[i].indexOf(" ");
                img.numChopperWheelSlots = Integer.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.PIXELSPERRASTER.toString())) {
                int start = lines[i].indexOf(" ");
                img.pixelsPerRaster = Integer.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.RASTERSPERIMAGE.toString())) {
                int start = lines[i].indexOf(" ");
                img.rastersPerImage = Integer.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.SOURCEVOLTAGE.toString())) {
                int start = lines[i].indexOf(" ");
                img.sourceVoltage = Float.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.SOURCECURRENT.toString())) {
                int start = lines[i].indexOf(" ");
                img.sourceCurrent = Float.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.ACQUISITIONNUMSECONDS.toString())) {
                int start = lines[i].indexOf(" ");
                img.acquisitionNumSeconds = Float.valueOf(lines[i].substring(start + 1));
            } else if (parts[0].equals(HeaderKey.FEMBOARDVERSION.toString())) {
                // Keys from here on read parts[1], so a key line with no value throws
                // ArrayIndexOutOfBoundsException.
                img.femBoardVersion = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERRPMMIN.toString())) {
                img.chopperRpmMin = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERRPMMAX.toString())) {
                img.chopperRpmMax = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERREQUESTEDRPM.toString())) {
                img.chopperRequestedRpm = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT1SLOPE.toString())) {
                img.chopperSlot1Slope = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT2SLOPE.toString())) {
                img.chopperSlot2Slope = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT3SLOPE.toString())) {
                img.chopperSlot3Slope = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT4SLOPE.toString())) {
                img.chopperSlot4Slope = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT1INTERCEPT.toString())) {
                img.chopperSlot1Intercept = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT2INTERCEPT.toString())) {
                img.chopperSlot2Intercept = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT3INTERCEPT.toString())) {
                img.chopperSlot3Intercept = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.CHOPPERSLOT4INTERCEPT.toString())) {
                img.chopperSlot4Intercept = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.SOURCEREQUESTEDVOLTAGE.toString())) {
                img.sourceRequestedVoltage = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.SOURCEREQUESTEDCURRENT.toString())) {
                img.sourceRequestedCurrent = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.SOURCEREQUESTEDVOLTAGEREADBACK.toString())) {
                img.sourceRequestedVoltageReadback = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.SOURCEREQUESTEDCURRENTREADBACK.toString())) {
                img.sourceRequestedCurrentReadback = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.SOURCESERIALNUMBER.toString())) {
                img.sourceSerialNumber = String.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.SOURCETEMPERATURE.toString())) {
                img.sourceTemperature = Float.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORCHANNELTYPE.toString())) {
                img.detectorChannelType = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORAVOLTAGE.toString())) {
                img.detectorAVoltage = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORBVOLTAGE.toString())) {
                img.detectorBVoltage = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORAVOLTAGEACTUAL.toString())) {
                img.detectorAVoltageActual = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORBVOLTAGEACTUAL.toString())) {
                img.detectorBVoltageActual = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORA2DDIVISOR.toString())) {
                img.detectorA2DDivisor = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.DETECTORDECIMATOR.toString())) {
                img.detectorDecimator = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.TRANSFERSIZE.toString())) {
                img.transferSize = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.FEMBOARDLOCALTEMPERATURE.toString())) {
                img.femBoardLocalTemperature = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.FEMBOARDREMOTETEMPERATURE.toString())) {
                img.femBoardRemoteTemperature = Integer.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.USER.toString())) {
                    img.user = String.valueOf(parts[1]);
            } else if (parts[0].equals(HeaderKey.HEADEREND.toString())) {
                String.valueOf(parts[0]);
            }

        }
        // Rejects dimensions that the text cannot back. Negative counts are rejected, as is a file
        // with fewer pixel lines than pixelsPerRaster. So is a total sample count larger than the
        // number of characters, since every value needs at least one character: 1000 characters
        // cannot hold 50 by 30 = 1500 values. The long cast keeps a product such as 70000 * 70000
        // from wrapping around in int arithmetic.
        if (img.rastersPerImage < 0 || img.pixelsPerRaster < 0
                || img.pixelsPerRaster > lines.length - stopCount
                || (long) img.rastersPerImage * img.pixelsPerRaster > text.length()) {
            throw new IllegalArgumentException("Image dimensions do not match the pixel data");
        }
        // Allocated only after the checks above, so a header with an impossible size never
        // triggers a huge allocation.
        img.pixels = new short[img.getRastersPerImage() * img.getPixelsPerRaster()];

        // Loop index i is the pixel position within a raster, and line i after the header supplies
        // that position for every raster.
        for (int i = 0; i < img.pixelsPerRaster; i++) {
            String line = lines[i + stopCount];
            String[] numbers = line.split(",");
            // Ensures string2Short receives at least as many tokens as there are rasters. Extra
            // tokens beyond rastersPerImage are never copied.
            if (numbers.length < img.rastersPerImage) {
                throw new IllegalArgumentException("Pixel line " + i + " has too few values");
            }
            short[] values = Image.string2Short(numbers, img.rastersPerImage);
            for (int j = 0; j < img.rastersPerImage; j++) {
                img.pixels[j * img.pixelsPerRaster + i] = values[j];
            }
        }

        // Sets min and max from the loaded samples, so the image can be rendered immediately.
        img.computeRange();

        return img;
    }

    /**
     * Stores the display window and renders the whole image through the smoothed path. The bitmap
     * is pixelsPerRaster wide and rastersPerImage tall, and numRasters goes to the native code as
     * its row argument.
     */
    public Bitmap toBitmap(int numRasters, int low, int high) {
        this.low = low;
        this.high = high;

        // The argument order here differs from the parameter names of toSmoothedBitmap. numRasters
        // fills maxRaster, and rastersPerImage fills numRasters, which becomes the bitmap height.
        return Image.this.toSmoothedBitmap(numRasters, rastersPerImage, pixelsPerRaster, this.low, this.high, -1);
    }

    public Bitmap toSmoothedBitmap(int maxRaster, int numRasters, int numPixels, int low, int high, int hue) {
        // Maps the sample span onto 256 levels: min 0 and max 512 give a scale of 0.5. This is
        // float division, so when max equals min the result is Infinity rather than an exception.
        float scale = 256f/(this.max - this.min);
        // Bitmap.createBitmap throws if the native array is shorter than numPixels times
        // numRasters.
        return Bitmap.createBitmap(makeArrayForSmoothedBitmap(maxRaster, numPixels, numRasters, pixels, min, high, low, scale),
                numPixels,
                numRasters,
                Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Renders the caller's array, which need not be this.pixels, through makeBitmap using this
     * image's raster and pixel counts and its current min and max.
     */
    public Bitmap toBitmap(short[] pixels, int startRaster, int low, int high) {
        this.low = low;
        this.high = high;

        return Image.this.makeBitmap(pixels, startRaster, rastersPerImage, pixelsPerRaster, this.low, this.high, -1);
    }

    /*
    * {@link pixels} Pixel values
    * */
    public Bitmap makeBitmap(short[] pixels, int startRaster, int numRasters, int numPixels, int low, int high, int hue) {
        long start = System.currentTimeMillis();
        // Same 256-level scaling as in toSmoothedBitmap. min and max still come from this object
        // even when the pixels argument is a different array.
        float scale = 256f/(this.max - this.min);
        // Takes startRaster as the height when it is below numRasters, and numRasters otherwise.
        // With numRasters 100 and startRaster 40 the bitmap is 40 rows tall; with startRaster 100
        // or more it is 100 rows tall. toJpegBytes passes equal values and so gets every raster.
        int height = (numRasters - startRaster) > 0 ? startRaster :numRasters;
        // With no rasters nothing is rendered and null is returned. toJpegBytes checks for that
        // null.
        if(numRasters > 0) {
            // The colour renderer is used only after setColorScheme has set colorScheme. Otherwise
            // the renderer without a colour table is used.
            return Bitmap.createBitmap(colorScheme == null ?
                            makeArrayForBitmap(startRaster, numPixels, numRasters, pixels, min, high, low, scale) :
                            makeArrayForBitmapColor(startRaster, numPixels, numRasters, pixels, min, high, low, scale, colors),
                    numPixels,
                    height,
                    Bitmap.Config.ARGB_8888);
        }
        else {return null;}

    }

    public int getPixelsPerRaster() {
        return this.pixelsPerRaster;
    }
    public int getRastersPerImage() {
        return this.rastersPerImage;
    }

    public float getAcquisitionNumSeconds() {
        return this.acquisitionNumSeconds;
    }
    public int getLow() {
        return this.low;
    }

    public int getHigh() {
        return this.high;
    }

    /**
     * Acquires the process-wide ExclusiveLock singleton. Each call has to be matched by endUpdate,
     * which releases the same instance.
     */
    public void beginUpdate() {
        ExclusiveLock.getInstance().acquire();
    }
    public void setAcquisitionNumSeconds(float f) {
        this.acquisitionNumSeconds = f;
    }
    /**
     * Widens min and max using only the trailing pixelsToUpdate samples, so appended data can
     * update the range without rescanning. With 1000 samples and pixelsToUpdate 100, indices 900
     * to 999 are checked. The count has to lie between 0 and pixels.length, or the start index
     * goes negative and indexing throws.
     */
    public void updateRangeLast(int pixelsToUpdate) {
        for (int i = pixels.length - pixelsToUpdate; i < pixels.length; i++) {
            if (pixels[i] > max) {
                max = pixels[i];
            }
            if (pixels[i] < min) {
                min = pixels[i];
            }
        }
    }
    /**
     * Rebuilds the colour table on every call. From then on makeBitmap uses the colour renderer
     * with this table.
     */
    public void setColorScheme(Colormap cm) {
        ColormapBuilder builder = new ColormapBuilder();
        colorScheme = cm;
        colors = builder.buildColormap(colorScheme);

    }
    /**
     * Takes a boxed Float, so passing null throws NullPointerException when it is unboxed into the
     * primitive field.
     */
    public void setChopperSlot1Slope(Float slope) {
        chopperSlot1Slope = slope;
    }
    public void setChopperSlot2Slope(Float slope) {
        chopperSlot2Slope = slope;
    }
    public void setChopperSlot3Slope(Float slope) {
        chopperSlot3Slope = slope;
    }
    public void setChopperSlot4Slope(Float slope) {
        chopperSlot4Slope = slope;
    }
    public void setChopperSlot1Intercept(int intercept) {
        chopperSlot1Intercept = intercept;
    }
    public void setChopperSlot2Intercept(int intercept) {
        chopperSlot2Intercept = intercept;
    }
    public void setChopperSlot3Intercept(int intercept) {
        chopperSlot3Intercept = intercept;
    }
    public void setChopperSlot4Intercept(int intercept) {
        chopperSlot4Intercept = intercept;
    }
    public void setChopperRequestedRpm(int requestedRpm) {
        chopperRequestedRpm = requestedRpm;
    }
    public void setSerialNumber(String serialNo) {
        serialNumber = serialNo;
    }
    public void setSourceCurrent(float current) {
        sourceCurrent = current;
    }
    public void setSourceVoltage(float voltage) {
        sourceVoltage = voltage;
    }
    public void setSourceRequestedVoltage(float sourceRequestedVoltage) {
        this.sourceRequestedVoltage = sourceRequestedVoltage;
    }
    public void setSourceRequestedCurrent(float sourceRequestedCurrent) {
        this.sourceRequestedCurrent = sourceRequestedCurrent;
    }
    public void setSourceRequestedVoltageReadback(float sourceRequestedVoltageReadback) {
        this.sourceRequestedVoltageReadback = sourceRequestedVoltageReadback;
    }
    public void setSourceRequestedCurrentReadback(float sourceRequestedCurrentReadback) {
        this.sourceRequestedCurrentReadback = sourceRequestedCurrentReadback;
    }
    public void setSourceSerialNumber(String sourceSerialNumber) {
        this.sourceSerialNumber = sourceSerialNumber;
    }
    /**
     * The parameter is an int while the field is a float, so only whole-degree values can be set
     * here. readHeaderTags and parseHeaderText can still store fractions.
     */
    public void setSourceTemperature(int sourceTemperature) {
        this.sourceTemperature = sourceTemperature;
    }
    public void setDetectorChannelType(int detectorChannelType) {
        this.detectorChannelType = detectorChannelType;
    }
    public void setDetectorAVoltage(int detectorAVoltage) {
        this.detectorAVoltage = detectorAVoltage;
    }
    public void setDetectorBVoltage(int detectorBVoltage) {
        this.detectorBVoltage = detectorBVoltage;
    }
    public void setDetectorAVoltageActual(int detectorAVoltageActual) {
        this.detectorAVoltageActual = detectorAVoltageActual;
    }
    public void setDetectorBVoltageActual(int detectorBVoltageActual) {
        this.detectorBVoltageActual = detectorBVoltageActual;
    }
    public void setDetectorA2DDivisor(int detectorA2DDivisor) {
        this.detectorA2DDivisor = detectorA2DDivisor;
    }
    public void setDetectorDecimator(int detectorDecimator) {
        this.detectorDecimator = detectorDecimator;
    }
    public void setTransferSize(int transferSize) {
        this.transferSize = transferSize;
    }
    public void setFemBoardLocalTemperature(int femBoardLocalTemperature) {
        this.femBoardLocalTemperature = femBoardLocalTemperature;
    }
    public void setFemBoardRemoteTemperature(int femBoardRemoteTemperature) {
        this.femBoardRemoteTemperature = femBoardRemoteTemperature;
    }
    public void setUser(String username) {
        this.user = username;
    }
    public void setFemBoardVersion(int femBoardVersion) {
        this.femBoardVersion = femBoardVersion;
    }

    public void setChopperRpmMin(int chopperRpmMin) {
        this.chopperRpmMin = chopperRpmMin;
    }

    public void setChopperRpmMax(int chopperRpmMax) {
        this.chopperRpmMax = chopperRpmMax;
    }

    public void setGpsLat(float gpsLat) {
        this.gpsLat = gpsLat;
    }

    public void setGpsLon(float gpsLon) {
        this.gpsLon = gpsLon;
    }

    public void setGpsAlt(float gpsAlt) {
        this.gpsAlt = gpsAlt;
    }

    public void setGpsAcc(float gpsAcc) {
        this.gpsAcc = gpsAcc;
    }

    /**
     * Renders the full image with the window 0 to 255 and compresses it to JPEG at quality 50.
     * This also overwrites the stored low and high values. When rastersPerImage is 0, makeBitmap
     * returns null and the result is an empty byte array.
     */
    public byte[] toJpegBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        //Can't write data until Image has pixels
        Bitmap bmp = toBitmap(pixels, getRastersPerImage(), 0, 255);
        if (bmp != null) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        byte [] b = baos.toByteArray();
        return b;
    }
    /**
     * Fills most of the metadata in one call, and also derives the acquisition duration. acquired
     * has to be set beforehand, or the unboxing in getAcquired throws.
     */
    public void setValues(String serialNumber, int chopperRequestedRpm, float chopperSlot1Slope,
                          float chopperSlot2Slope, float chopperSlot3Slope, float chopperSlot4Slope,
                          int chopperSlot1Intercept, int chopperSlot2Intercept,
                          int chopperSlot3Intercept, int chopperSlot4Intercept,
                          float sourceRequestedVoltage, float sourceRequestedCurrent,
                          int detectorAVoltage, int detectorBVoltage,
                          String sourceSerialNumber,
                          int femBoardVersion, int chopperRpmMin, int chopperRpmMax,
                          int sourceTemperature,
                          int detectorChannelType, int detectorA2DDivisor, int detectorDecimator,
                          int transferSize, int femBoardLocalTemperature,
                          int femBoardRemoteTemperature, int detectorAVoltageActual,
                          int detectorBVoltageActual, float sourceCurrent, float sourceVoltage,
                          float sourceRequestedCurrentReadback,
                          float sourceRequestedVoltageReadback, float gpsLat, float gpsLon,
                          float gpsAlt, float gpsAcc) {
        // Elapsed seconds since acquired, with acquired treated as milliseconds on the same clock
        // as Calendar. An image acquired 10000 ms earlier gets 10.0.
        setAcquisitionNumSeconds((Calendar.getInstance().getTimeInMillis() - getAcquired())/ 1000f);
        setSerialNumber(serialNumber);
        setChopperRequestedRpm(chopperRequestedRpm);
        setChopperSlot1Slope(chopperSlot1Slope);
        setChopperSlot2Slope(chopperSlot2Slope);
        setChopperSlot3Slope(chopperSlot3Slope);
        setChopperSlot4Slope(chopperSlot4Slope);
        setChopperSlot1Intercept(chopperSlot1Intercept);
        setChopperSlot2Intercept(chopperSlot2Intercept);
        setChopperSlot3Intercept(chopperSlot3Intercept);
        setChopperSlot4Intercept(chopperSlot4Intercept);
        setSourceRequestedVoltage(sourceRequestedVoltage);
        setSourceRequestedCurrent(sourceRequestedCurrent);
        setDetectorAVoltage(detectorAVoltage);
        setDetectorBVoltage(detectorBVoltage);
        setSourceSerialNumber(sourceSerialNumber);
        setFemBoardVersion(femBoardVersion);
        setChopperRpmMin(chopperRpmMin);
        setChopperRpmMax(chopperRpmMax);
        setSourceTemperature(sourceTemperature);
        setDetectorChannelType(detectorChannelType);
        setDetectorA2DDivisor(detectorA2DDivisor);
        setDetectorDecimator(detectorDecimator);
        setTransferSize(transferSize);
        setFemBoardLocalTemperature(femBoardLocalTemperature);
        setFemBoardRemoteTemperature(femBoardRemoteTemperature);
        setDetectorAVoltageActual(detectorAVoltageActual);
        setDetectorBVoltageActual(detectorBVoltageActual);
        setSourceCurrent(sourceCurrent);
        setSourceVoltage(sourceVoltage);
        setSourceRequestedCurrentReadback(sourceRequestedCurrentReadback);
        setSourceRequestedVoltageReadback(sourceRequestedVoltageReadback);
        setGpsLat(gpsLat);
        setGpsLon(gpsLon);
        setGpsAlt(gpsAlt);
        setGpsAcc(gpsAcc);
    }

    /**
     * Write the image to disk.
     *
     * @return uri of the file that was written
     */
    /*
       The following is the current format for files
        HEADERSTART
        VERSION #
        other stuff...
        HEADEREND
        line 1
        line 2
        ...
        line N lines

    */
    public Uri saveTextFile(String filename) {
        // Saves the image in the text format read back by parseHeaderText. An existing file is
        // deleted and recreated, so the old content never survives a partial write.
        final String lineEnd = System.getProperty("line.separator");
        File file = new File(filename);
        Uri uri = null;
        try {
            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // OutputStreamWriter without a charset uses the platform default encoding, while
            // loadFile decodes as ASCII. Non-ASCII text in fields such as user would therefore not
            // read back unchanged.
            FileOutputStream os = new FileOutputStream(file);
            OutputStreamWriter out = new OutputStreamWriter(os);

            long start = System.nanoTime();
            // The whole header and pixel text is built in memory before anything is written, so
            // the time logged below covers formatting as well as I/O.
            String image = toHeaderString();
            out.write(image);
            out.flush();
            os.close();
            long stop = System.nanoTime();
            Log.d("writeImageToFile", "Took " + ((stop - start)/1e9) + " seconds to write " + file.length() + " bytes " + filename);
            // Reached only after the write has succeeded, so uri stays null on any exception.
            uri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the write succeeded.
        logValues();

        // null when writing failed: exceptions are only printed.
        return uri;
    }

    /**
     * Logs the size and range fields at info level. The guard skips the length line while pixels
     * is still null.
     */
    private void logValues() {
        Log.i("logValues","version "+this.version);
        Log.i("logValues","fpgaVersion "+this.fpgaVersion);
        Log.i("logValues","acquired "+this.acquired);
        Log.i("logValues","pixelSizeBytes "+this.pixelSizeBytes);
        Log.i("logValues","numChopperWheelSlots "+this.numChopperWheelSlots);
        Log.i("logValues","pixelsPerRaster "+this.pixelsPerRaster);
        Log.i("logValues","rastersPerImage "+this.rastersPerImage);
        Log.i("logValues","sourceVoltage "+this.sourceVoltage);
        Log.i("logValues","sourceCurrent "+this.sourceCurrent);
        Log.i("logValues","acquisitionNumSeconds "+this.acquisitionNumSeconds);
        Log.i("logValues","min "+this.min);
        Log.i("logValues","max "+this.max);
        Log.i("logValues","low "+this.low);
        Log.i("logValues","high "+this.high);
        if (pixels != null) {
            Log.i("logValues", "image size " + this.pixels.length);
        }
    }

    /**
     * Releases the lock taken in beginUpdate.
     */
    public void endUpdate() {
        ExclusiveLock.getInstance().release();
    }

    /**
     * Write to a Jpeg file.
     * <p/>
     * This is valid once all image data is integrated into the image
     */
    public Uri exportJpeg(String filename) {
        // Returns a Uri for the path even when the write throws, because the exception is only
        // printed. When there are no rasters, toJpegBytes returns zero bytes and a zero-byte file
        // is written.
        File file = new File(filename);
        long start = System.nanoTime();
        byte[] jpeg = toJpegBytes();
        try {
            FileOutputStream os = new FileOutputStream(file);
            os.write(jpeg);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long stop = System.nanoTime();
        Log.d("exportJPG", "Took " + ((stop - start)/1e9) + " seconds to write " + jpeg.length + " bytes " + filename);
        return Uri.fromFile(file);
    }

    /**
     * Scans every sample and widens min and max. Because the starting values are never reset here,
     * calling this after replacing pixels keeps any extremes from the earlier data. Requires
     * pixels to be non-null.
     */
    public void computeRange() {
        //get the largest and smallest values from pixel values
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] > max) {
                max = pixels[i];
            }
            if (pixels[i] < min) {
                min = pixels[i];
            }
        }
    }

    /**
     * Export to a TIFF file.
     *
     * @param filename to save
     * @return uri to the file written.
     */
    public Uri exportTiff(String filename) {
        // Hands every metadata field to the native writer as a code, name and value triple in the
        // order fixed by saveTiffWithMeta. The Uri is built from the path regardless of what the
        // native call did.
        long start = System.nanoTime();

        saveTiffWithMeta(filename, pixels,
                gpsLat, gpsLon, gpsAlt, gpsAcc,
                HeaderKey.VERSION.getCode(),HeaderKey.VERSION.toString(), version,
                HeaderKey.SERIALNUMBER.getCode(),HeaderKey.SERIALNUMBER.toString(), serialNumber,
                HeaderKey.FPGAVERSION.getCode(), HeaderKey.FPGAVERSION.toString(), fpgaVersion,
                HeaderKey.FEMBOARDVERSION.getCode(), HeaderKey.FEMBOARDVERSION.toString(), femBoardVersion,
                HeaderKey.ACQUIRED.getCode(),HeaderKey.ACQUIRED.toString(), acquired,
                HeaderKey.PIXELSIZEBYTES.getCode(), HeaderKey.PIXELSIZEBYTES.toString(), pixelSizeBytes,
                HeaderKey.NUMCHOPPERWHEELSLOTS.getCode(), HeaderKey.NUMCHOPPERWHEELSLOTS.toString(), numChopperWheelSlots,
                HeaderKey.CHOPPERRPMMIN.getCode(), HeaderKey.CHOPPERRPMMIN.toString(), chopperRpmMin,
                HeaderKey.CHOPPERRPMMAX.getCode(), HeaderKey.CHOPPERRPMMAX.toString(), chopperRpmMax,
                HeaderKey.CHOPPERREQUESTEDRPM.getCode(), HeaderKey.CHOPPERREQUESTEDRPM.toString(), chopperRequestedRpm,
                HeaderKey.CHOPPERSLOT1SLOPE.getCode(), HeaderKey.CHOPPERSLOT1SLOPE.toString(), chopperSlot1Slope,
                HeaderKey.CHOPPERSLOT2SLOPE.getCode(), HeaderKey.CHOPPERSLOT2SLOPE.toString(), chopperSlot2Slope,
                HeaderKey.CHOPPERSLOT3SLOPE.getCode(), HeaderKey.CHOPPERSLOT3SLOPE.toString(), chopperSlot3Slope,
                HeaderKey.CHOPPERSLOT4SLOPE.getCode(), HeaderKey.CHOPPERSLOT4SLOPE.toString(), chopperSlot4Slope,
                HeaderKey.CHOPPERSLOT1INTERCEPT.getCode(), HeaderKey.CHOPPERSLOT1INTERCEPT.toString(), chopperSlot1Intercept,
                HeaderKey.CHOPPERSLOT2INTERCEPT.getCode(), HeaderKey.CHOPPERSLOT2INTERCEPT.toString(), chopperSlot2Intercept,
                HeaderKey.CHOPPERSLOT3INTERCEPT.getCode(), HeaderKey.CHOPPERSLOT3INTERCEPT.toString(), chopperSlot3Intercept,
                HeaderKey.CHOPPERSLOT4INTERCEPT.getCode(), HeaderKey.CHOPPERSLOT4INTERCEPT.toString(), chopperSlot4Intercept,
                HeaderKey.PIXELSPERRASTER.getCode(), HeaderKey.PIXELSPERRASTER.toString(), pixelsPerRaster,
                HeaderKey.RASTERSPERIMAGE.getCode(), HeaderKey.RASTERSPERIMAGE.toString(), rastersPerImage,
                HeaderKey.SOURCEVOLTAGE.getCode(), HeaderKey.SOURCEVOLTAGE.toString(), sourceVoltage,
                HeaderKey.SOURCECURRENT.getCode(), HeaderKey.SOURCECURRENT.toString(), sourceCurrent,
                HeaderKey.SOURCEREQUESTEDVOLTAGE.getCode(), HeaderKey.SOURCEREQUESTEDVOLTAGE.toString(), sourceRequestedVoltage,
                HeaderKey.SOURCEREQUESTEDCURRENT.getCode(), HeaderKey.SOURCEREQUESTEDCURRENT.toString(), sourceRequestedCurrent,
                HeaderKey.SOURCEREQUESTEDVOLTAGEREADBACK.getCode(), HeaderKey.SOURCEREQUESTEDVOLTAGEREADBACK.toString(), sourceRequestedVoltageReadback,
                HeaderKey.SOURCEREQUESTEDCURRENTREADBACK.getCode(), HeaderKey.SOURCEREQUESTEDCURRENTREADBACK.toString(), sourceRequestedCurrentReadback,
                HeaderKey.SOURCESERIALNUMBER.getCode(), HeaderKey.SOURCESERIALNUMBER.toString(), sourceSerialNumber,
                HeaderKey.SOURCETEMPERATURE.getCode(), HeaderKey.SOURCETEMPERATURE.toString(), sourceTemperature,
                HeaderKey.DETECTORCHANNELTYPE.getCode(), HeaderKey.DETECTORCHANNELTYPE.toString(), detectorChannelType,
                HeaderKey.DETECTORAVOLTAGE.getCode(), HeaderKey.DETECTORAVOLTAGE.toString(), detectorAVoltage,
                HeaderKey.DETECTORBVOLTAGE.getCode(), HeaderKey.DETECTORBVOLTAGE.toString(), detectorBVoltage,
                HeaderKey.DETECTORAVOLTAGEACTUAL.getCode(), HeaderKey.DETECTORAVOLTAGEACTUAL.toString(), detectorAVoltageActual,
                HeaderKey.DETECTORBVOLTAGEACTUAL.getCode(), HeaderKey.DETECTORBVOLTAGEACTUAL.toString(), detectorBVoltageActual,
                HeaderKey.DETECTORA2DDIVISOR.getCode(), HeaderKey.DETECTORA2DDIVISOR.toString(), detectorA2DDivisor,
                HeaderKey.DETECTORDECIMATOR.getCode(), HeaderKey.DETECTORDECIMATOR.toString(), detectorDecimator,
                HeaderKey.TRANSFERSIZE.getCode(), HeaderKey.TRANSFERSIZE.toString(), transferSize,
                HeaderKey.ACQUISITIONNUMSECONDS.getCode(), HeaderKey.ACQUISITIONNUMSECONDS.toString(), acquisitionNumSeconds,
                HeaderKey.FEMBOARDLOCALTEMPERATURE.getCode(), HeaderKey.FEMBOARDLOCALTEMPERATURE.toString(), femBoardLocalTemperature,
                HeaderKey.FEMBOARDREMOTETEMPERATURE.getCode(), HeaderKey.FEMBOARDREMOTETEMPERATURE.toString(), femBoardRemoteTemperature,
                HeaderKey.USER.getCode(), HeaderKey.USER.toString(), user);


        long stop = System.nanoTime();
        Log.d("exportTIFF", "Took " + ((stop - start)/1e9) + " seconds " + filename);

        return Uri.fromFile(new File(filename));
    }

    /**
     * Copies each tag loaded by readTiffMeta into its field, using the HeaderKey code to select
     * the tag. The getter chosen for each field (int, float, long or string) has to match the type
     * the field was written with in exportTiff.
     */
    private void readHeaderTags() {
        version              = getIntTag(HeaderKey.VERSION.getCode());
        serialNumber         = getStringTag(HeaderKey.SERIALNUMBER.getCode());
        fpgaVersion          = getIntTag(HeaderKey.FPGAVERSION.getCode());
        acquired             = getLongTag(HeaderKey.ACQUIRED.getCode());
        pixelSizeBytes       = getIntTag(HeaderKey.PIXELSIZEBYTES.getCode());
        numChopperWheelSlots = getIntTag(HeaderKey.NUMCHOPPERWHEELSLOTS.getCode());
        pixelsPerRaster      = getIntTag(HeaderKey.PIXELSPERRASTER.getCode());

        rastersPerImage      = getIntTag(HeaderKey.RASTERSPERIMAGE.getCode());
        sourceVoltage        = getFloatTag(HeaderKey.SOURCEVOLTAGE.getCode());
        sourceCurrent        = getFloatTag(HeaderKey.SOURCECURRENT.getCode());
        acquisitionNumSeconds = getFloatTag(HeaderKey.ACQUISITIONNUMSECONDS.getCode());
        femBoardVersion      = getIntTag(HeaderKey.FEMBOARDVERSION.getCode());
        chopperRpmMin        = getIntTag(HeaderKey.CHOPPERRPMMIN.getCode());
        chopperRpmMax        = getIntTag(HeaderKey.CHOPPERRPMMAX.getCode());
        chopperRequestedRpm  = getIntTag(HeaderKey.CHOPPERREQUESTEDRPM.getCode());
        chopperSlot1Slope    = getFloatTag(HeaderKey.CHOPPERSLOT1SLOPE.getCode());
        chopperSlot2Slope    = getFloatTag(HeaderKey.CHOPPERSLOT2SLOPE.getCode());
        chopperSlot3Slope    = getFloatTag(HeaderKey.CHOPPERSLOT3SLOPE.getCode());
        chopperSlot4Slope    = getFloatTag(HeaderKey.CHOPPERSLOT4SLOPE.getCode());
        chopperSlot1Intercept = getIntTag(HeaderKey.CHOPPERSLOT1INTERCEPT.getCode());
        chopperSlot2Intercept = getIntTag(HeaderKey.CHOPPERSLOT2INTERCEPT.getCode());
        chopperSlot3Intercept = getIntTag(HeaderKey.CHOPPERSLOT3INTERCEPT.getCode());
        chopperSlot4Intercept = getIntTag(HeaderKey.CHOPPERSLOT4INTERCEPT.getCode());
        sourceRequestedVoltage = getFloatTag(HeaderKey.SOURCEREQUESTEDVOLTAGE.getCode());
        sourceRequestedCurrent = getFloatTag(HeaderKey.SOURCEREQUESTEDCURRENT.getCode());
        sourceRequestedVoltageReadback = getFloatTag(HeaderKey.SOURCEREQUESTEDVOLTAGEREADBACK.getCode());
        sourceRequestedCurrentReadback = getFloatTag(HeaderKey.SOURCEREQUESTEDCURRENTREADBACK.getCode());
        sourceSerialNumber = getStringTag(HeaderKey.SOURCESERIALNUMBER.getCode());
        sourceTemperature = getFloatTag(HeaderKey.SOURCETEMPERATURE.getCode());
        detectorChannelType = getIntTag(HeaderKey.DETECTORCHANNELTYPE.getCode());
        detectorAVoltage = getIntTag(HeaderKey.DETECTORAVOLTAGE.getCode());
        detectorBVoltage = getIntTag(HeaderKey.DETECTORBVOLTAGE.getCode());
        detectorAVoltageActual = getIntTag(HeaderKey.DETECTORAVOLTAGEACTUAL.getCode());
        detectorBVoltageActual = getIntTag(HeaderKey.DETECTORBVOLTAGEACTUAL.getCode());
        detectorA2DDivisor = getIntTag(HeaderKey.DETECTORA2DDIVISOR.getCode());
        detectorDecimator = getIntTag(HeaderKey.DETECTORDECIMATOR.getCode());
        transferSize = getIntTag(HeaderKey.TRANSFERSIZE.getCode());
        femBoardLocalTemperature = getIntTag(HeaderKey.FEMBOARDLOCALTEMPERATURE.getCode());
        femBoardRemoteTemperature = getIntTag(HeaderKey.FEMBOARDREMOTETEMPERATURE.getCode());
        user = getStringTag(HeaderKey.USER.getCode());
    }

    /**
     * Populate a string with the header data
     * @return image as a list of ASCII comma-separated ASCII values with what looks like a header
     *          header
     *          VERSION 1
     *          ...
     *          HEADEREND
     *          v1,v2,...,vN
     */
    public String toHeaderString() {
        // Writes the start marker, then one "KEY value" line per field, then the end marker and
        // the pixel text. parseHeaderText matches keys by their first word, so their order is
        // free. The number of header lines must still match the HeaderKey ordinal span that the
        // parser reads. A null String field is written as the text null.
        String lineEnd = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append(HeaderKey.HEADERSTART.toString() + lineEnd)
          .append(HeaderKey.VERSION.toString() + " " + version + lineEnd)
          .append(HeaderKey.SERIALNUMBER.toString() + " " + serialNumber + lineEnd)
          .append(HeaderKey.FPGAVERSION.toString() + " " + fpgaVersion + lineEnd)
          .append(HeaderKey.FEMBOARDVERSION.toString() + " " + femBoardVersion + lineEnd)
          .append(HeaderKey.ACQUIRED.toString() + " " + acquired + lineEnd)
          .append(HeaderKey.PIXELSIZEBYTES.toString() + " " + pixelSizeBytes + lineEnd)
          .append(HeaderKey.NUMCHOPPERWHEELSLOTS.toString() + " " + numChopperWheelSlots + lineEnd)
          .append(HeaderKey.CHOPPERRPMMIN.toString() + " " + chopperRpmMin + lineEnd)
          .append(HeaderKey.CHOPPERRPMMAX.toString() + " " + chopperRpmMax + lineEnd)
          .append(HeaderKey.CHOPPERREQUESTEDRPM.toString() + " " + chopperRequestedRpm + lineEnd)
          .append(HeaderKey.CHOPPERSLOT1SLOPE.toString() + " " + chopperSlot1Slope + lineEnd)
          .append(HeaderKey.CHOPPERSLOT2SLOPE.toString() + " " + chopperSlot2Slope + lineEnd)
          .append(HeaderKey.CHOPPERSLOT3SLOPE.toString() + " " + chopperSlot3Slope + lineEnd)
          .append(HeaderKey.CHOPPERSLOT4SLOPE.toString() + " " + chopperSlot4Slope + lineEnd)
          .append(HeaderKey.CHOPPERSLOT1INTERCEPT.toString() + " " + chopperSlot1Intercept + lineEnd)
          .append(HeaderKey.CHOPPERSLOT2INTERCEPT.toString() + " " + chopperSlot2Intercept + lineEnd)
          .append(HeaderKey.CHOPPERSLOT3INTERCEPT.toString() + " " + chopperSlot3Intercept + lineEnd)
          .append(HeaderKey.CHOPPERSLOT4INTERCEPT.toString() + " " + chopperSlot4Intercept + lineEnd)
          .append(HeaderKey.PIXELSPERRASTER.toString() + " " + pixelsPerRaster + lineEnd)
          .append(HeaderKey.RASTERSPERIMAGE.toString() + " " + rastersPerImage + lineEnd)
          .append(HeaderKey.SOURCEVOLTAGE.toString() + " " + sourceVoltage + lineEnd)
          .append(HeaderKey.SOURCECURRENT.toString() + " " + sourceCurrent + lineEnd)
          .append(HeaderKey.SOURCEREQUESTEDVOLTAGE.toString() + " " + sourceRequestedVoltage + lineEnd)
          .append(HeaderKey.SOURCEREQUESTEDCURRENT.toString() + " " + sourceRequestedCurrent + lineEnd)
          .append(HeaderKey.SOURCEREQUESTEDVOLTAGEREADBACK.toString() + " " + sourceRequestedVoltageReadback + lineEnd)
          .append(HeaderKey.SOURCEREQUESTEDCURRENTREADBACK.toString() + " " + sourceRequestedCurrentReadback + lineEnd)
          .append(HeaderKey.SOURCESERIALNUMBER.toString() + " " + sourceSerialNumber + lineEnd)
          .append(HeaderKey.SOURCETEMPERATURE.toString() + " " + sourceTemperature + lineEnd)
          .append(HeaderKey.DETECTORCHANNELTYPE.toString() + " " + detectorChannelType + lineEnd)
          .append(HeaderKey.DETECTORAVOLTAGE.toString() + " " + detectorAVoltage + lineEnd)
          .append(HeaderKey.DETECTORBVOLTAGE.toString() + " " + detectorBVoltage + lineEnd)
          .append(HeaderKey.DETECTORAVOLTAGEACTUAL.toString() + " " + detectorAVoltageActual + lineEnd)
          .append(HeaderKey.DETECTORBVOLTAGEACTUAL.toString() + " " + detectorBVoltageActual + lineEnd)
          .append(HeaderKey.DETECTORA2DDIVISOR.toString() + " " + detectorA2DDivisor + lineEnd)
          .append(HeaderKey.DETECTORDECIMATOR.toString() + " " + detectorDecimator + lineEnd)
          .append(HeaderKey.TRANSFERSIZE.toString() + " " + transferSize + lineEnd)
          .append(HeaderKey.ACQUISITIONNUMSECONDS.toString() + " " + acquisitionNumSeconds + lineEnd)
          .append(HeaderKey.FEMBOARDLOCALTEMPERATURE.toString() + " " + femBoardLocalTemperature + lineEnd)
          .append(HeaderKey.FEMBOARDREMOTETEMPERATURE.toString() + " " + femBoardRemoteTemperature + lineEnd)
          .append(HeaderKey.USER.toString() + " " + user + lineEnd)
          .append(HeaderKey.HEADEREND.toString() + lineEnd);

        // The pixel block follows the end marker line directly. Its layout has to match what
        // parseHeaderText expects: one line per pixel position, with comma-separated values across
        // rasters.
        sb.append(Image.short2String(this.pixels, this.pixelsPerRaster, this.rastersPerImage));
        return String.valueOf(sb);
    }

    /************
     * Compute the average of all rasters.
     *
     * @return avg of one or more columns.
     */
    public Number[] getColumnAverages() {
        // One average per pixel position, taken across all rasters. Integer division truncates
        // toward zero: samples 3 and 4 give 3, and -3 and -4 give -3. With zero rasters every
        // entry is 0 instead of a division by zero. The int total holds at least 65538 rasters
        // even at the extreme sample value.
        Number[] colAverages = new Number[this.pixelsPerRaster];

        //calculate the averages of all lines in the image
        for (int i = 0; i < this.pixelsPerRaster; i++) {
            int total = 0;
            for (int j = 0; j < this.rastersPerImage; j++) {
                total += (int) this.pixels[i + (j * this.pixelsPerRaster)];
            }
            // The values are boxed as Integer into the Number array.
            colAverages[i] = this.rastersPerImage > 0 ? total / this.rastersPerImage : 0;
        }
        return colAverages;
    }

    /**
     * Add a Raster to the image.
     */
    public void addRaster() {
        // Only the count changes. The pixels array is not resized here, so the caller has to keep
        // it at rastersPerImage times pixelsPerRaster before rendering or averaging.
        this.rastersPerImage++;
    }

    /**
     * Unboxes the Long field, so this throws NullPointerException while acquired is still unset.
     */
    public long getAcquired() {
        return this.acquired;
    }
}
