/*
 * Checks that images survive the library's two file formats and that bitmaps map sample values
 * through the display window or a colormap. It also tests two numeric helpers from the utilities
 * library. sample builds one fixed image with every header value set. The round-trip tests compare
 * both the pixel array and toHeaderString, so any header field lost in saving or loading shows up
 * as a string mismatch. The TemporaryFolder rule gives each test an empty directory that is
 * removed afterwards.
 */
package com.jalterex.imagelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.jalterex.utilslibrary.HBIMath;
import com.jalterex.utilslibrary.SplitStatistics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 4 pixels per raster, 3 rasters, one sample above 32767; every header value set. */
    private static Image sample() {
        // The pixel array is set before the three addRaster calls; 12 values at 4 per raster fill
        // exactly three rasters.
        Image image = new Image(1, 7, 1734350000123L, 2, 4, 4);
        // (short) 40000 is stored as -25536, so each round trip must keep the raw 16-bit value
        // intact.
        image.pixels = new short[] {0, 100, 200, 300, 400, 500, 600, (short) 40000, 800, 900, 1000, 1100};
        for (int i = 0; i < 3; i++) {
            image.addRaster();
        }
        image.setValues("SN-1", 3000, 1.5f, 2.5f, 3.5f, 4.5f, 10, 20, 30, 40, 70f, 20f, 800, 900, "SRC-9",
                5, 100, 200, 35, 2, 4, 8, 4096, 41, 42, 801, 901, 19.5f, 69.5f, 20.25f, 70.25f,
                -33.8688f, 151.2093f, -12.5f, 4.75f);
        image.setUser("ann");
        image.computeRange();
        return image;
    }

    @Test
    public void tiffRoundTripKeepsPixelsHeaderAndGps() throws Exception {
        Image image = sample();
        String path = tmp.getRoot() + "/scan.tiff";
        image.exportTiff(path);

        Image loaded = Image.fromTiff(path);
        assertArrayEquals(image.pixels, loaded.pixels);
        assertEquals(image.toHeaderString(), loaded.toHeaderString());

        // the loaded GPS values travel on when the image is saved again
        String again = tmp.getRoot() + "/again.tiff";
        loaded.exportTiff(again);
        // The GPS values are compared within 1e-5 because they pass through float storage.
        assertEquals(-33.8688f, Image.readTiffGpsLat(again), 1e-5f);
        assertEquals(151.2093f, Image.readTiffGpsLon(again), 1e-5f);
        assertEquals(-12.5f, Image.readTiffGpsAlt(again), 1e-5f);
        assertEquals(4.75f, Image.readTiffGpsAcc(again), 1e-5f);
    }

    @Test
    public void textFileRoundTripKeepsPixelsAndHeader() {
        Image image = sample();
        String path = tmp.getRoot() + "/scan.csv";
        image.saveTextFile(path);

        // loadFile reads back the text format that saveTextFile wrote.
        Image loaded = Image.loadFile(path);
        assertArrayEquals(image.pixels, loaded.pixels);
        assertEquals(image.toHeaderString(), loaded.toHeaderString());

        // a folder that is not there: nothing is written, so no Uri comes back
        assertNull(image.saveTextFile(tmp.getRoot() + "/gone/scan.csv"));
    }

    @Test
    public void bitmapsMapPixelsThroughWindowOrColormap() {
        Image image = new Image(1, 7, 0L, 2, 4, 2);
        image.pixels = new short[] {0, 32, 128, 256};
        image.addRaster();
        image.addRaster();
        image.computeRange(); // 0..256: level = value

        // Window 64..192 over levels equal to values. 0 and 32 lie below 64 and go black; 128
        // gives (128 - 64) / 128 * 255, about 127 = 0x7F grey; 256 lies above 192 and goes white.
        // Each raster fills one row of two pixels.
        Bitmap grey = image.toBitmap(image.pixels, 2, 64, 192);
        assertEquals(2, grey.getWidth());
        assertEquals(2, grey.getHeight());
        assertEquals(0xFF000000, grey.getPixel(0, 0));
        assertEquals(0xFF000000, grey.getPixel(1, 0));
        assertEquals(0xFF7F7F7F, grey.getPixel(0, 1));
        assertEquals(0xFFFFFFFF, grey.getPixel(1, 1));
        // a preview shorter than the image shows the latest raster
        assertEquals(0xFF7F7F7F, image.toBitmap(image.pixels, 1, 64, 192).getPixel(0, 0));

        image.setColorScheme(Colormap.JET);
        // JET with window 0..255: the lowest value maps to dark blue 0xFF000080, and 256, above
        // the top, maps to dark red 0xFF800000.
        Bitmap jet = image.toBitmap(image.pixels, 2, 0, 255);
        assertEquals(0xFF000080, jet.getPixel(0, 0));
        assertEquals(0xFF800000, jet.getPixel(1, 1));

        // smoothed: each pixel the mean of its neighbourhood, here all four: 104
        assertEquals(0xFF686868, image.toBitmap(2, 0, 255).getPixel(0, 0));
    }

    @Test
    public void uniformSpeedResamplingStretchesTheEdges() {
        // Two identical rasters of 11 values each, 0 to 1000 in steps of 100.
        short[] data = new short[22];
        for (int i = 0; i < data.length; i++) {
            data[i] = (short) (i % 11 * 100);
        }
        HBIMath math = new HBIMath();
        math.initResampleUniformSpeed(11);
        // Each raster of 11 is resampled on its own and the output keeps the input length. The
        // expected values are symmetric about 500 (75 and 925, 161 and 839, and so on) and each is
        // checked within 1 for rounding.
        short[] out = math.resampleData(data);

        short[] expected = {0, 75, 161, 262, 375, 500, 625, 738, 839, 925, 1000};
        assertEquals(22, out.length);
        for (int i = 0; i < 22; i++) {
            assertEquals(expected[i % 11], out[i], 1);
        }
    }

    @Test
    public void splitStatisticsUseEveryValueOfEachHalf() {
        // Six values split into halves of three. {10, 20, 30} has mean 20 and sample deviation
        // sqrt((100 + 0 + 100) / 2) = 10; {100, 200, 300} has mean 200 and deviation 100.
        SplitStatistics.splitAndCompute(new int[] {10, 20, 30, 100, 200, 300}, 0, 50, 50);
        assertEquals(20f, SplitStatistics.getLeftSampleMean(), 1e-4f);
        assertEquals(10f, SplitStatistics.getLeftStdDev(), 1e-4f);
        assertEquals(200f, SplitStatistics.getRightSampleMean(), 1e-4f);
        assertEquals(100f, SplitStatistics.getRightStdDev(), 1e-4f);
    }

    @Test
    public void unreadableFilesAndMissingTags() throws Exception {
        File notTiff = tmp.newFile("note.tiff");
        try (FileWriter w = new FileWriter(notTiff)) {
            w.write("not an image");
        }
        // A file that is not a TIFF and a file that does not exist both give back an Image with
        // null pixels, while loadFile returns null for a missing file.
        assertNull(Image.fromTiff(notTiff.getPath()).pixels);
        assertNull(Image.fromTiff(tmp.getRoot() + "/missing.tiff").pixels);
        assertNull(Image.loadFile(tmp.getRoot() + "/missing.csv"));

        // a malformed pixel value
        Image image = sample();
        String text = tmp.getRoot() + "/bad.csv";
        image.saveTextFile(text);
        // The last pixel, 1100, ends a line of the saved text, so replacing it with 11x0 makes
        // exactly one value unparsable.
        String body = new String(java.nio.file.Files.readAllBytes(new File(text).toPath()), "ASCII");
        try (FileWriter w = new FileWriter(text)) {
            w.write(body.replace(",1100" + System.lineSeparator(), ",11x0" + System.lineSeparator()));
        }
        assertNull(Image.loadFile(text));

        // null strings are left out of the TIFF and load as null, not as text
        image.setUser(null);
        image.setSerialNumber(null);
        String path = tmp.getRoot() + "/anon.tiff";
        image.exportTiff(path);
        Image loaded = Image.fromTiff(path);
        assertEquals(image.toHeaderString(), loaded.toHeaderString());
    }
}
