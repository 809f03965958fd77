/*
 * Tests three image helpers. It checks the sample size chosen from decoded bounds, sampled
 * decoding of a file URI that can turn the request to the source orientation, and the quality
 * search that fits JPEG compression under a limit in kilobytes. Native graphics mode supplies real
 * pixel storage and real JPEG encoding, which the decode and size checks depend on.
 */
package com.valbelix.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /** The smaller of the rounded ratios, never below 1. */
    @Test
    public void inSampleSizeTakesSmallerRatio() {
        // 4000x3000 against 1000x1000 gives ratios 4 and 3, and the smaller, 3, wins. 1200x100
        // gives 1 and 0 after rounding, raised to 1. A 500x500 source is smaller than the request
        // and also gives 1.
        assertEquals(3, BitmapUtils.calculateInSampleSize(bounds(4000, 3000), 1000, 1000));
        assertEquals(1, BitmapUtils.calculateInSampleSize(bounds(1200, 100), 1000, 1000));
        assertEquals(1, BitmapUtils.calculateInSampleSize(bounds(500, 500), 1000, 1000));
    }

    /** A landscape request for a portrait image is compared turned (600x200 as 200x600) only with considerSRC. */
    @Test
    public void decodeSampledSwapsRequestToSourceOrientation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "portrait.jpg");
        BitmapUtils.saveBitmap(Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888), file, 90);
        // With considerSRC the 600x200 request is compared as 200x600 against the 800x1200 source.
        // The ratios 4 and 2 give sample size 2, so the result is 400x600. Without it the ratios
        // are 800/600 rounding to 1 and 1200/200 = 6, so sample size 1 keeps the width at 800.
        Bitmap turned = BitmapUtils.decodeSampledBitmap(context, Uri.fromFile(file), 600, 200, true);
        assertEquals(400, turned.getWidth());
        assertEquals(600, turned.getHeight());
        Bitmap plain = BitmapUtils.decodeSampledBitmap(context, Uri.fromFile(file), 600, 200, false);
        assertEquals(800, plain.getWidth());
    }

    /** The highest quality (steps of 10) whose JPEG fits the KB limit, else the minimum. */
    @Test
    public void compressToSizeFindsHighestFittingQuality() {
        // Seeded random opaque pixels make the JPEG output large and the same on every run, so a
        // change in quality really changes the byte count.
        Bitmap noise = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        // A 1000 KB limit is already met at the starting quality of 90. A 0 KB limit is never met,
        // so the minimum of 30 comes back.
        assertEquals(90, BitmapUtils.compressToSize(noise, 90, 30, 1000));
        assertEquals(30, BitmapUtils.compressToSize(noise, 90, 30, 0));
        // The limit is the size at quality 60 rounded up to whole KB, so 60 surely fits. The
        // result must fit, and unless it is 90 the next step up (quality + 10) must not.
        int limit = (jpegSize(noise, 60) + 1023) / 1024;
        int quality = BitmapUtils.compressToSize(noise, 90, 30, limit);
        assertTrue(quality >= 60 && jpegSize(noise, quality) <= limit * 1024);
        assertTrue(quality == 90 || jpegSize(noise, quality + 10) > limit * 1024);
    }

    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    private static int jpegSize(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.size();
    }
}
