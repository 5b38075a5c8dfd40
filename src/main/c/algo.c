/*
 * Native side of com.jalterex.utilslibrary.HBIMath (library "algo").
 *
 * resample: uniform-speed correction of the chopper scan. Each raster is sampled uniformly in
 * wheel angle; weights[k] (from HBIMath.initResampleUniformSpeed, running 1 -> 0 like the uniform
 * grid) gives, for output pixel k, the source position in that raster as a fraction from the last
 * pixel (0) to the first (1). The output pixel is the linear interpolation of the raster there.
 */
#include <jni.h>
#include <stdlib.h>
#include <stdint.h>

static int checkArray(JNIEnv *env, jarray array, jlong needed)
{
    if (array == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), NULL);
        return 0;
    }
    if ((*env)->GetArrayLength(env, array) < needed) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
                "array shorter than its dimensions");
        return 0;
    }
    return 1;
}

JNIEXPORT jshortArray JNICALL Java_com_jalterex_utilslibrary_HBIMath_resample(JNIEnv *env, jclass cls,
        jshortArray data, jint pixelsPerRaster, jint rasterCount, jfloatArray weights)
{
    jlong total = (jlong) pixelsPerRaster * rasterCount;
    jshortArray result;
    jshort *in, *out;
    jfloat *w;
    jint i, j, k;

    if (total < 0)
        total = 0;
    if (!checkArray(env, data, total) || !checkArray(env, weights, pixelsPerRaster))
        return NULL;

    result = (*env)->NewShortArray(env, (jsize) total);
    if (result == NULL || total == 0)
        return result;

    in = (*env)->GetShortArrayElements(env, data, NULL);
    w = (*env)->GetFloatArrayElements(env, weights, NULL);
    out = malloc(total * sizeof(jshort));

    for (j = 0; j < rasterCount; j++) {
        const jshort *raster = in + (jlong) j * pixelsPerRaster;
        for (k = 0; k < pixelsPerRaster; k++) {
            float pos = (1.0f - w[k]) * (pixelsPerRaster - 1);
            float frac, v;

            if (!(pos > 0))
                pos = 0;
            if (pos > pixelsPerRaster - 1)
                pos = pixelsPerRaster - 1;
            i = (jint) pos;
            frac = pos - i;
            /* samples are uint16 held in Java shorts */
            v = (uint16_t) raster[i];
            if (i + 1 < pixelsPerRaster)
                v += frac * ((float) (uint16_t) raster[i + 1] - v);
            out[(jlong) j * pixelsPerRaster + k] = (jshort) (uint16_t) (v + 0.5f);
        }
    }

    (*env)->SetShortArrayRegion(env, result, 0, (jsize) total, out);
    free(out);
    (*env)->ReleaseFloatArrayElements(env, weights, w, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, data, in, JNI_ABORT);
    return result;
}
