/*
 * Native side of com.jalterex.imagelibrary.Image (library "files", linked with libtiff).
 *
 * Pixels are raster-major: pixel i of raster j is at j*pixelsPerRaster+i, uint16 samples held in
 * Java shorts.
 *
 * TIFF: one 16-bit grey image, ImageWidth = pixels per raster, ImageLength = rasters. Each header
 * value is a private tag (codes 65000..65039) of its Java type: int as SLONG, float as FLOAT,
 * String as ASCII (left out when null), long as DOUBLE. The GPS values go into an EXIF GPS IFD:
 * latitude/longitude as degrees, minutes, seconds with N/S and E/W, altitude with its sea-level
 * reference, accuracy as GPSHPositioningError.
 *
 * Text: the body that follows Image.toHeaderString's header, one line per pixel position, each
 * holding the values of that pixel in every raster, comma-separated, as unsigned decimals.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <tiffio.h>

#define HEADER_TAGS 40

/* ---------------------------------------------------------------- helpers */

static void throwNew(JNIEnv *env, const char *className, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, className), message);
}

/* Java's own behaviour for a null or too short array: NullPointerException or index error. */
static int checkArray(JNIEnv *env, jarray array, jlong needed)
{
    if (array == NULL) {
        throwNew(env, "java/lang/NullPointerException", NULL);
        return 0;
    }
    if ((*env)->GetArrayLength(env, array) < needed) {
        throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "array shorter than its dimensions");
        return 0;
    }
    return 1;
}

/* Pixel value -> level (p-min)*scale on 0..256, then the display window [low, high] -> 0..255. */
static jint windowLevel(float p, jint min, jint high, jint low, jfloat scale)
{
    float level = (p - min) * scale;

    if (!(level > low))
        return 0;
    if (level >= high)
        return 255;
    return (jint) ((level - low) * 255.0f / (high - low));
}

static jint argb(jint level, const jint *hue)
{
    return hue != NULL ? hue[level] : (jint) (0xFF000000u | (uint32_t) level * 0x010101u);
}

/*
 * ARGB pixels of a bitmap pixelsPerRaster wide and `rows` high (capped at rastersPerImage): the
 * last rows rasters, so a live preview shows the most recent ones.
 */
static jintArray makeArray(JNIEnv *env, jint rows, jint pixelsPerRaster, jint rastersPerImage,
        jshortArray pixels, jint min, jint high, jint low, jfloat scale, jintArray hueArray)
{
    jint height = (rastersPerImage - rows) > 0 ? rows : rastersPerImage;
    jint first, r, i;
    jlong count;
    jintArray result;
    jint *out, *hue = NULL;
    jshort *px;

    if (height < 0)
        height = 0;
    if (pixelsPerRaster < 0)
        pixelsPerRaster = 0;
    first = rastersPerImage - height;
    count = (jlong) pixelsPerRaster * height;
    if (!checkArray(env, pixels, (jlong) pixelsPerRaster * rastersPerImage))
        return NULL;
    if (hueArray != NULL && !checkArray(env, hueArray, 256))
        return NULL;

    result = (*env)->NewIntArray(env, (jsize) count);
    if (result == NULL || count == 0)
        return result;
    out = malloc(count * sizeof(jint));
    px = (*env)->GetShortArrayElements(env, pixels, NULL);
    if (hueArray != NULL)
        hue = (*env)->GetIntArrayElements(env, hueArray, NULL);

    for (r = 0; r < height; r++) {
        const jshort *raster = px + (jlong) (first + r) * pixelsPerRaster;
        jint *row = out + (jlong) r * pixelsPerRaster;
        for (i = 0; i < pixelsPerRaster; i++)
            row[i] = argb(windowLevel(raster[i], min, high, low, scale), hue);
    }

    if (hue != NULL)
        (*env)->ReleaseIntArrayElements(env, hueArray, hue, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, pixels, px, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, result, 0, (jsize) count, out);
    free(out);
    return result;
}

/* ---------------------------------------------------------------- bitmaps */

JNIEXPORT jintArray JNICALL Java_com_jalterex_imagelibrary_Image_makeArrayForBitmap(JNIEnv *env, jclass cls,
        jint rows, jint pixelsPerRaster, jint rastersPerImage, jshortArray pixels,
        jint min, jint high, jint low, jfloat scale)
{
    return makeArray(env, rows, pixelsPerRaster, rastersPerImage, pixels, min, high, low, scale, NULL);
}

JNIEXPORT jintArray JNICALL Java_com_jalterex_imagelibrary_Image_makeArrayForBitmapColor(JNIEnv *env, jclass cls,
        jint rows, jint pixelsPerRaster, jint rastersPerImage, jshortArray pixels,
        jint min, jint high, jint low, jfloat scale, jintArray hue)
{
    if (!checkArray(env, hue, 256))
        return NULL;
    return makeArray(env, rows, pixelsPerRaster, rastersPerImage, pixels, min, high, low, scale, hue);
}

/*
 * Bitmap pixelsPerRaster wide and rastersPerImage high. The first `rows` rasters are drawn,
 * each pixel the mean of its 3x3 neighbourhood; rows past them stay black.
 */
JNIEXPORT jintArray JNICALL Java_com_jalterex_imagelibrary_Image_makeArrayForSmoothedBitmap(JNIEnv *env, jclass cls,
        jint rows, jint pixelsPerRaster, jint rastersPerImage, jshortArray pixels,
        jint min, jint high, jint low, jfloat scale)
{
    jint drawn = rows < rastersPerImage ? rows : rastersPerImage;
    jlong count, k;
    jint r, i, dr, di;
    jintArray result;
    jint *out;
    jshort *px;

    if (pixelsPerRaster < 0 || rastersPerImage < 0)
        pixelsPerRaster = rastersPerImage = 0;
    if (drawn < 0)
        drawn = 0;
    count = (jlong) pixelsPerRaster * rastersPerImage;
    if (!checkArray(env, pixels, (jlong) pixelsPerRaster * drawn))
        return NULL;

    result = (*env)->NewIntArray(env, (jsize) count);
    if (result == NULL || count == 0)
        return result;
    out = malloc(count * sizeof(jint));
    px = (*env)->GetShortArrayElements(env, pixels, NULL);

    for (r = 0; r < drawn; r++) {
        for (i = 0; i < pixelsPerRaster; i++) {
            float sum = 0;
            int n = 0;
            for (dr = r - 1; dr <= r + 1; dr++) {
                for (di = i - 1; di <= i + 1; di++) {
                    if (dr >= 0 && dr < drawn && di >= 0 && di < pixelsPerRaster) {
                        sum += px[(jlong) dr * pixelsPerRaster + di];
                        n++;
                    }
                }
            }
            out[(jlong) r * pixelsPerRaster + i] = argb(windowLevel(sum / n, min, high, low, scale), NULL);
        }
    }
    for (k = (jlong) drawn * pixelsPerRaster; k < count; k++)
        out[k] = (jint) 0xFF000000u;

    (*env)->ReleaseShortArrayElements(env, pixels, px, JNI_ABORT);
    (*env)->SetIntArrayRegion(env, result, 0, (jsize) count, out);
    free(out);
    return result;
}

/* ---------------------------------------------------------------- text format */

JNIEXPORT jstring JNICALL Java_com_jalterex_imagelibrary_Image_short2String(JNIEnv *env, jclass cls,
        jshortArray pixels, jint numPixelsPerRaster, jint numRasters)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring separator = (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
            (*env)->NewStringUTF(env, "line.separator"));
    const char *sep;
    size_t sepLength;
    char *text, *p;
    jshort *px;
    jstring result;
    jint i, j;

    if (numPixelsPerRaster < 0 || numRasters < 0)
        numPixelsPerRaster = numRasters = 0;
    if (!checkArray(env, pixels, (jlong) numPixelsPerRaster * numRasters))
        return NULL;

    sep = (*env)->GetStringUTFChars(env, separator, NULL);
    sepLength = strlen(sep);
    /* at most 5 digits and a comma per value */
    text = malloc((size_t) numPixelsPerRaster * ((size_t) numRasters * 6 + sepLength) + 1);
    p = text;
    px = (*env)->GetShortArrayElements(env, pixels, NULL);
    for (i = 0; i < numPixelsPerRaster; i++) {
        for (j = 0; j < numRasters; j++)
            p += sprintf(p, j == 0 ? "%u" : ",%u", (unsigned) (uint16_t) px[(jlong) j * numPixelsPerRaster + i]);
        memcpy(p, sep, sepLength);
        p += sepLength;
    }
    *p = '\0';
    (*env)->ReleaseShortArrayElements(env, pixels, px, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, separator, sep);

    result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

/* The first numRasters strings as samples: decimals from -32768 to 65535 (uint16 or signed). */
JNIEXPORT jshortArray JNICALL Java_com_jalterex_imagelibrary_Image_string2Short(JNIEnv *env, jclass cls,
        jobjectArray lines, jint numRasters)
{
    jshortArray result;
    jshort *values;
    jint j;

    if (numRasters < 0)
        numRasters = 0;
    if (!checkArray(env, lines, numRasters))
        return NULL;
    values = malloc((numRasters > 0 ? numRasters : 1) * sizeof(jshort));

    for (j = 0; j < numRasters; j++) {
        jstring s = (*env)->GetObjectArrayElement(env, lines, j);
        const char *chars;
        char *end;
        long v;
        int ok;

        if (s == NULL) {
            free(values);
            throwNew(env, "java/lang/NullPointerException", NULL);
            return NULL;
        }
        chars = (*env)->GetStringUTFChars(env, s, NULL);
        v = strtol(chars, &end, 10);
        while (*end == ' ' || *end == '\t' || *end == '\r')
            end++;
        ok = end != chars && *end == '\0' && v >= -32768 && v <= 65535;
        if (!ok) {
            char message[96];
            snprintf(message, sizeof(message), "For input string: \"%.60s\"", chars);
            (*env)->ReleaseStringUTFChars(env, s, chars);
            free(values);
            throwNew(env, "java/lang/NumberFormatException", message);
            return NULL;
        }
        values[j] = (jshort) v;
        (*env)->ReleaseStringUTFChars(env, s, chars);
        (*env)->DeleteLocalRef(env, s);
    }

    result = (*env)->NewShortArray(env, numRasters);
    if (result != NULL)
        (*env)->SetShortArrayRegion(env, result, 0, numRasters, values);
    free(values);
    return result;
}

/* ---------------------------------------------------------------- TIFF read */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    /* The private header tags are unknown to libtiff, which warns about each one on every read. */
    TIFFSetWarningHandler(NULL);
    return JNI_VERSION_1_6;
}

static TIFF *openTiff(JNIEnv *env, jstring filename, const char *mode)
{
    const char *path;
    TIFF *tif;

    if (filename == NULL)
        return NULL;
    path = (*env)->GetStringUTFChars(env, filename, NULL);
    tif = TIFFOpen(path, mode);
    (*env)->ReleaseStringUTFChars(env, filename, path);
    return tif;
}

/* The samples of a 16-bit single-channel TIFF, raster-major, or null if it can't be read. */
JNIEXPORT jshortArray JNICALL Java_com_jalterex_imagelibrary_Image_readTiff(JNIEnv *env, jclass cls, jstring filename)
{
    TIFF *tif = openTiff(env, filename, "r");
    uint32_t width = 0, height = 0, r;
    uint16_t bitsPerSample = 0, samplesPerPixel = 0;
    uint16_t *samples;
    jshortArray result = NULL;

    if (tif == NULL)
        return NULL;
    TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &width);
    TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &height);
    TIFFGetFieldDefaulted(tif, TIFFTAG_BITSPERSAMPLE, &bitsPerSample);
    TIFFGetFieldDefaulted(tif, TIFFTAG_SAMPLESPERPIXEL, &samplesPerPixel);
    if (bitsPerSample != 16 || samplesPerPixel != 1 || TIFFScanlineSize64(tif) != (uint64_t) width * 2
            || (uint64_t) width * height > INT32_MAX) {
        TIFFClose(tif);
        return NULL;
    }

    samples = malloc(((size_t) width * height + 1) * sizeof(uint16_t));
    for (r = 0; r < height; r++) {
        if (TIFFReadScanline(tif, samples + (size_t) r * width, r, 0) < 0)
            break;
    }
    if (r == height) {
        result = (*env)->NewShortArray(env, (jsize) (width * height));
        if (result != NULL)
            (*env)->SetShortArrayRegion(env, result, 0, (jsize) (width * height), (const jshort *) samples);
    }
    free(samples);
    TIFFClose(tif);
    return result;
}

/* Private tags of the file last given to readTiffMeta, for the get*Tag calls that follow it. */
typedef struct {
    uint32_t code;
    double number;
    char *text;
} TagValue;

static TagValue *metaTags;
static int metaCount;

static const TagValue *findTag(jint code)
{
    int k;
    for (k = 0; k < metaCount; k++) {
        if (metaTags[k].code == (uint32_t) code)
            return &metaTags[k];
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_com_jalterex_imagelibrary_Image_readTiffMeta(JNIEnv *env, jclass cls, jstring filename)
{
    TIFF *tif;
    int k, n;

    for (k = 0; k < metaCount; k++)
        free(metaTags[k].text);
    free(metaTags);
    metaTags = NULL;
    metaCount = 0;

    tif = openTiff(env, filename, "r");
    if (tif == NULL)
        return;
    n = TIFFGetTagListCount(tif);
    metaTags = calloc(n > 0 ? n : 1, sizeof(TagValue));
    for (k = 0; k < n; k++) {
        uint32_t tag = TIFFGetTagListEntry(tif, k);
        const TIFFField *field = TIFFFieldWithTag(tif, tag);
        TagValue *value = &metaTags[metaCount];
        uint32_t count = 0;
        void *data = NULL;

        /* tags libtiff doesn't know: read as they are stored, with a count */
        if (field == NULL || !TIFFFieldIsAnonymous(field) || !TIFFGetField(tif, tag, &count, &data)
                || count == 0 || data == NULL)
            continue;
        value->code = tag;
        switch (TIFFFieldDataType(field)) {
        case TIFF_ASCII:
            value->text = strndup((const char *) data, count);
            break;
        case TIFF_SLONG:
            value->number = *(int32_t *) data;
            break;
        case TIFF_LONG:
            value->number = *(uint32_t *) data;
            break;
        case TIFF_SSHORT:
            value->number = *(int16_t *) data;
            break;
        case TIFF_SHORT:
            value->number = *(uint16_t *) data;
            break;
        case TIFF_FLOAT:
            value->number = *(float *) data;
            break;
        case TIFF_DOUBLE:
            value->number = *(double *) data;
            break;
        default:
            continue;
        }
        metaCount++;
    }
    TIFFClose(tif);
}

JNIEXPORT jint JNICALL Java_com_jalterex_imagelibrary_Image_getIntTag(JNIEnv *env, jclass cls, jint code)
{
    const TagValue *value = findTag(code);
    return value != NULL ? (jint) value->number : 0;
}

JNIEXPORT jfloat JNICALL Java_com_jalterex_imagelibrary_Image_getFloatTag(JNIEnv *env, jclass cls, jint code)
{
    const TagValue *value = findTag(code);
    return value != NULL ? (jfloat) value->number : 0;
}

JNIEXPORT jlong JNICALL Java_com_jalterex_imagelibrary_Image_getLongTag(JNIEnv *env, jclass cls, jint code)
{
    const TagValue *value = findTag(code);
    return value != NULL ? (jlong) value->number : 0;
}

JNIEXPORT jstring JNICALL Java_com_jalterex_imagelibrary_Image_getStringTag(JNIEnv *env, jclass cls, jint code)
{
    const TagValue *value = findTag(code);
    return value != NULL && value->text != NULL ? (*env)->NewStringUTF(env, value->text) : NULL;
}

/* ---------------------------------------------------------------- GPS */

enum { GPS_LATITUDE, GPS_LONGITUDE, GPS_ALTITUDE, GPS_ACCURACY };

static double readCoordinate(TIFF *tif, ttag_t refTag, ttag_t tag, char negative)
{
    double *dms = NULL, value = 0;
    char *ref = NULL;

    if (TIFFGetField(tif, tag, &dms) && dms != NULL) {
        value = dms[0] + dms[1] / 60 + dms[2] / 3600;
        if (TIFFGetField(tif, refTag, &ref) && ref != NULL && ref[0] == negative)
            value = -value;
    }
    return value;
}

/* One GPS value from the GPS IFD of the file; 0 when the file or the value is missing. */
static jfloat readGps(JNIEnv *env, jstring filename, int which)
{
    TIFF *tif = openTiff(env, filename, "r");
    uint64_t offset = 0;
    double value = 0;
    uint8_t altitudeRef = 0;

    if (tif == NULL)
        return 0;
    if (TIFFGetField(tif, TIFFTAG_GPSIFD, &offset) && offset != 0 && TIFFReadGPSDirectory(tif, offset)) {
        switch (which) {
        case GPS_LATITUDE:
            value = readCoordinate(tif, GPSTAG_LATITUDEREF, GPSTAG_LATITUDE, 'S');
            break;
        case GPS_LONGITUDE:
            value = readCoordinate(tif, GPSTAG_LONGITUDEREF, GPSTAG_LONGITUDE, 'W');
            break;
        case GPS_ALTITUDE:
            if (TIFFGetField(tif, GPSTAG_ALTITUDE, &value) && TIFFGetField(tif, GPSTAG_ALTITUDEREF, &altitudeRef)
                    && altitudeRef == 1)
                value = -value;
            break;
        case GPS_ACCURACY:
            TIFFGetField(tif, GPSTAG_GPSHPOSITIONINGERROR, &value);
            break;
        }
    }
    TIFFClose(tif);
    return (jfloat) value;
}

JNIEXPORT jfloat JNICALL Java_com_jalterex_imagelibrary_Image_readTiffGpsLat(JNIEnv *env, jclass cls, jstring filename)
{
    return readGps(env, filename, GPS_LATITUDE);
}

JNIEXPORT jfloat JNICALL Java_com_jalterex_imagelibrary_Image_readTiffGpsLon(JNIEnv *env, jclass cls, jstring filename)
{
    return readGps(env, filename, GPS_LONGITUDE);
}

JNIEXPORT jfloat JNICALL Java_com_jalterex_imagelibrary_Image_readTiffGpsAlt(JNIEnv *env, jclass cls, jstring filename)
{
    return readGps(env, filename, GPS_ALTITUDE);
}

JNIEXPORT jfloat JNICALL Java_com_jalterex_imagelibrary_Image_readTiffGpsAcc(JNIEnv *env, jclass cls, jstring filename)
{
    return readGps(env, filename, GPS_ACCURACY);
}

static void writeCoordinate(TIFF *tif, ttag_t refTag, ttag_t tag, float value, const char *positive,
        const char *negative)
{
    double dms[3], a = value < 0 ? -(double) value : value;

    dms[0] = (double) (int) a;
    dms[1] = (double) (int) ((a - dms[0]) * 60);
    dms[2] = ((a - dms[0]) * 60 - dms[1]) * 60;
    TIFFSetField(tif, refTag, value < 0 ? negative : positive);
    TIFFSetField(tif, tag, dms);
}

/* ---------------------------------------------------------------- TIFF write */

typedef struct {
    jint code;
    jstring key;
    TIFFDataType type;
    double number;
    jstring text;
} HeaderTag;

JNIEXPORT void JNICALL Java_com_jalterex_imagelibrary_Image_saveTiffWithMeta(JNIEnv *env, jclass cls,
        jstring filename, jshortArray pixels,
        jfloat gpsLatitude, jfloat gpsLongitude, jfloat gpsAltitude, jfloat gpsAccuracy,
        jint ver, jstring verKey, jint verVal,
        jint ser, jstring serKey, jstring serVal,
        jint fpgaVer, jstring fpgaVerKey, jint fpgaVerVal,
        jint fbVer, jstring fbVerKey, jint fbVerVal,
        jint acq, jstring acqKey, jlong acqVal,
        jint pxSz, jstring pxSzKey, jint pxSzVal,
        jint chpWheel, jstring chpWheelKey, jint chpWheelVal,
        jint chpMin, jstring chpMinKey, jint chpMinVal,
        jint chpMax, jstring chpMaxKey, jint chpMaxVal,
        jint chpReq, jstring chpReqKey, jint chpReqVal,
        jint chp1Slope, jstring chp1SlopeKey, jfloat chp1SlopeVal,
        jint chp2Slope, jstring chp2SlopeKey, jfloat chp2SlopeVal,
        jint chp3Slope, jstring chp3SlopeKey, jfloat chp3SlopeVal,
        jint chp4Slope, jstring chp4SlopeKey, jfloat chp4SlopeVal,
        jint chp1Intercept, jstring chp1InterceptKey, jint chp1InterceptVal,
        jint chp2Intercept, jstring chp2InterceptKey, jint chp2InterceptVal,
        jint chp3Intercept, jstring chp3InterceptKey, jint chp3InterceptVal,
        jint chp4Intercept, jstring chp4InterceptKey, jint chp4InterceptVal,
        jint pxRast, jstring pxRastKey, jint pxRastVal,
        jint imgRast, jstring imgRastKey, jint imgRastVal,
        jint srcV, jstring srcVKey, jfloat srcVVal,
        jint srcI, jstring srcIKey, jfloat srcIVal,
        jint srcReqV, jstring srcReqVKey, jfloat srcReqVVal,
        jint srcReqI, jstring srcReqIKey, jfloat srcReqIVal,
        jint srcReqVR, jstring srcReqVRKey, jfloat srcReqVRVal,
        jint srcReqIR, jstring srcReqIRKey, jfloat srcReqIRVal,
        jint srcSerNum, jstring srcSerNumKey, jstring srcSerNumVal,
        jint srcTemp, jstring srcTempKey, jfloat srcTempVal,
        jint detCT, jstring detCTKey, jint detCTVal,
        jint detAV, jstring detAVKey, jint detAVVal,
        jint detBV, jstring detBVKey, jint detBVVal,
        jint detAAV, jstring detAAVKey, jint detAAVVal,
        jint detBAV, jstring detBAVKey, jint detBAVVal,
        jint detADiv, jstring detADivKey, jint detADivVal,
        jint detDec, jstring detDecKey, jint detDecVal,
        jint tSize, jstring tSzKey, jint tSzVal,
        jint acqsec, jstring acqSecKey, jfloat acqSecVal,
        jint femTemp, jstring femTempKey, jint femTempVal,
        jint femTempR, jstring femTempRKey, jint femTempRVal,
        jint user, jstring userKey, jstring userVal)
{
    HeaderTag tags[HEADER_TAGS] = {
        {ver, verKey, TIFF_SLONG, verVal, NULL},
        {ser, serKey, TIFF_ASCII, 0, serVal},
        {fpgaVer, fpgaVerKey, TIFF_SLONG, fpgaVerVal, NULL},
        {fbVer, fbVerKey, TIFF_SLONG, fbVerVal, NULL},
        {acq, acqKey, TIFF_DOUBLE, (double) acqVal, NULL},
        {pxSz, pxSzKey, TIFF_SLONG, pxSzVal, NULL},
        {chpWheel, chpWheelKey, TIFF_SLONG, chpWheelVal, NULL},
        {chpMin, chpMinKey, TIFF_SLONG, chpMinVal, NULL},
        {chpMax, chpMaxKey, TIFF_SLONG, chpMaxVal, NULL},
        {chpReq, chpReqKey, TIFF_SLONG, chpReqVal, NULL},
        {chp1Slope, chp1SlopeKey, TIFF_FLOAT, chp1SlopeVal, NULL},
        {chp2Slope, chp2SlopeKey, TIFF_FLOAT, chp2SlopeVal, NULL},
        {chp3Slope, chp3SlopeKey, TIFF_FLOAT, chp3SlopeVal, NULL},
        {chp4Slope, chp4SlopeKey, TIFF_FLOAT, chp4SlopeVal, NULL},
        {chp1Intercept, chp1InterceptKey, TIFF_SLONG, chp1InterceptVal, NULL},
        {chp2Intercept, chp2InterceptKey, TIFF_SLONG, chp2InterceptVal, NULL},
        {chp3Intercept, chp3InterceptKey, TIFF_SLONG, chp3InterceptVal, NULL},
        {chp4Intercept, chp4InterceptKey, TIFF_SLONG, chp4InterceptVal, NULL},
        {pxRast, pxRastKey, TIFF_SLONG, pxRastVal, NULL},
        {imgRast, imgRastKey, TIFF_SLONG, imgRastVal, NULL},
        {srcV, srcVKey, TIFF_FLOAT, srcVVal, NULL},
        {srcI, srcIKey, TIFF_FLOAT, srcIVal, NULL},
        {srcReqV, srcReqVKey, TIFF_FLOAT, srcReqVVal, NULL},
        {srcReqI, srcReqIKey, TIFF_FLOAT, srcReqIVal, NULL},
        {srcReqVR, srcReqVRKey, TIFF_FLOAT, srcReqVRVal, NULL},
        {srcReqIR, srcReqIRKey, TIFF_FLOAT, srcReqIRVal, NULL},
        {srcSerNum, srcSerNumKey, TIFF_ASCII, 0, srcSerNumVal},
        {srcTemp, srcTempKey, TIFF_FLOAT, srcTempVal, NULL},
        {detCT, detCTKey, TIFF_SLONG, detCTVal, NULL},
        {detAV, detAVKey, TIFF_SLONG, detAVVal, NULL},
        {detBV, detBVKey, TIFF_SLONG, detBVVal, NULL},
        {detAAV, detAAVKey, TIFF_SLONG, detAAVVal, NULL},
        {detBAV, detBAVKey, TIFF_SLONG, detBAVVal, NULL},
        {detADiv, detADivKey, TIFF_SLONG, detADivVal, NULL},
        {detDec, detDecKey, TIFF_SLONG, detDecVal, NULL},
        {tSize, tSzKey, TIFF_SLONG, tSzVal, NULL},
        {acqsec, acqSecKey, TIFF_FLOAT, acqSecVal, NULL},
        {femTemp, femTempKey, TIFF_SLONG, femTempVal, NULL},
        {femTempR, femTempRKey, TIFF_SLONG, femTempRVal, NULL},
        {user, userKey, TIFF_ASCII, 0, userVal},
    };
    TIFFFieldInfo fields[HEADER_TAGS];
    const char *names[HEADER_TAGS];
    uint32_t width = pxRastVal > 0 ? (uint32_t) pxRastVal : 0;
    uint32_t height = imgRastVal > 0 ? (uint32_t) imgRastVal : 0;
    uint8_t gpsVersion[4] = {2, 3, 0, 0};
    uint64_t gpsOffset = 0;
    jshort *px;
    TIFF *tif;
    uint32_t r;
    int k;

    if (!checkArray(env, pixels, (jlong) width * height))
        return;
    tif = openTiff(env, filename, "w");
    if (tif == NULL)
        return;

    TIFFSetField(tif, TIFFTAG_IMAGEWIDTH, width);
    TIFFSetField(tif, TIFFTAG_IMAGELENGTH, height);
    TIFFSetField(tif, TIFFTAG_BITSPERSAMPLE, 16);
    TIFFSetField(tif, TIFFTAG_SAMPLESPERPIXEL, 1);
    TIFFSetField(tif, TIFFTAG_SAMPLEFORMAT, SAMPLEFORMAT_UINT);
    TIFFSetField(tif, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_MINISBLACK);
    TIFFSetField(tif, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    TIFFSetField(tif, TIFFTAG_COMPRESSION, COMPRESSION_NONE);
    TIFFSetField(tif, TIFFTAG_ROWSPERSTRIP, TIFFDefaultStripSize(tif, 0));

    /* each header value as a private tag named by its key */
    for (k = 0; k < HEADER_TAGS; k++) {
        int variable = tags[k].type == TIFF_ASCII;
        names[k] = tags[k].key != NULL ? (*env)->GetStringUTFChars(env, tags[k].key, NULL) : NULL;
        fields[k].field_tag = (ttag_t) tags[k].code;
        fields[k].field_readcount = variable ? TIFF_VARIABLE : 1;
        fields[k].field_writecount = variable ? TIFF_VARIABLE : 1;
        fields[k].field_type = tags[k].type;
        fields[k].field_bit = FIELD_CUSTOM;
        fields[k].field_oktochange = 1;
        fields[k].field_passcount = 0;
        fields[k].field_name = (char *) names[k];
    }
    TIFFMergeFieldInfo(tif, fields, HEADER_TAGS);
    for (k = 0; k < HEADER_TAGS; k++) {
        switch (tags[k].type) {
        case TIFF_ASCII:
            if (tags[k].text != NULL) {
                const char *text = (*env)->GetStringUTFChars(env, tags[k].text, NULL);
                TIFFSetField(tif, (ttag_t) tags[k].code, text);
                (*env)->ReleaseStringUTFChars(env, tags[k].text, text);
            }
            break;
        case TIFF_SLONG:
            TIFFSetField(tif, (ttag_t) tags[k].code, (int32_t) tags[k].number);
            break;
        default:
            TIFFSetField(tif, (ttag_t) tags[k].code, tags[k].number);
            break;
        }
    }
    TIFFSetField(tif, TIFFTAG_GPSIFD, gpsOffset);

    px = (*env)->GetShortArrayElements(env, pixels, NULL);
    for (r = 0; r < height; r++)
        TIFFWriteScanline(tif, px + (size_t) r * width, r, 0);
    (*env)->ReleaseShortArrayElements(env, pixels, px, JNI_ABORT);
    TIFFWriteDirectory(tif);

    /* GPS IFD, then point the image directory at it */
    TIFFCreateGPSDirectory(tif);
    TIFFSetField(tif, GPSTAG_VERSIONID, gpsVersion);
    writeCoordinate(tif, GPSTAG_LATITUDEREF, GPSTAG_LATITUDE, gpsLatitude, "N", "S");
    writeCoordinate(tif, GPSTAG_LONGITUDEREF, GPSTAG_LONGITUDE, gpsLongitude, "E", "W");
    TIFFSetField(tif, GPSTAG_ALTITUDEREF, gpsAltitude < 0 ? 1 : 0);
    TIFFSetField(tif, GPSTAG_ALTITUDE, gpsAltitude < 0 ? -(double) gpsAltitude : (double) gpsAltitude);
    TIFFSetField(tif, GPSTAG_GPSHPOSITIONINGERROR, (double) gpsAccuracy);
    TIFFWriteCustomDirectory(tif, &gpsOffset);
    TIFFSetDirectory(tif, 0);
    TIFFSetField(tif, TIFFTAG_GPSIFD, gpsOffset);
    TIFFClose(tif);

    for (k = 0; k < HEADER_TAGS; k++) {
        if (names[k] != NULL)
            (*env)->ReleaseStringUTFChars(env, tags[k].key, names[k]);
    }
}
