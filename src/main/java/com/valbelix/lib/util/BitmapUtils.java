/*
 * Bitmap helpers: decoding a content Uri, optionally downsampled toward a requested size, and JPEG
 * encoding to a file or to a byte size limit. The decoders return null instead of throwing on a
 * null Uri or on a failure, and they close their streams in finally.
 */
package com.valbelix.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("deprecation")
public class BitmapUtils {
    /**
     * Picks the smaller of the rounded height and width ratios, so the decoded image stays close
     * to or above the requested size on at least one side. Example: 4000x3000 to 800x600 gives
     * round(3000/600)=5 and round(4000/800)=5, so 5.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the request on both sides keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // A ratio can round to 0, for example a height of 10 against 100, so the result is raised
        // to 1.
        return inSampleSize < 1 ? 1 : inSampleSize;
    }
    
    public static Bitmap decodeSampledBitmap(Context context, 
            Uri uri, int reqWidth, int reqHeight, boolean considerSRC) {

        Bitmap bitmap = null;
        InputStream in = null;
        InputStream boundsIn = null;
        
        if(uri != null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Without a positive width and height there is nothing to divide by, so the full
                // image is decoded.
                if(reqWidth > 0 && reqHeight > 0) {
                    options.inJustDecodeBounds = true;
                    // A separate stream is opened because the bounds-only decode consumes this
                    // one.
                    boundsIn = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(boundsIn, null, options);
                    
                    if (considerSRC) {
                        // swap the requested size when its orientation differs from the source
                        if ((reqWidth > reqHeight) != (options.outWidth > options.outHeight)) {
                            // Example: a request of 800x600 for a 3000x4000 source is computed as
                            // 600x800, so the ratios are 5 and 5 rather than 5 and 4.
                            options.inSampleSize = calculateInSampleSize(options, reqHeight, reqWidth);
                        } else {
                            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                        }
                    } else {
                        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                    }
                }else {
                    options.inSampleSize = 1;
                }
                
                options.inJustDecodeBounds = false;
                in = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                
            }catch (Exception e) {
                // Any failure, including an unreadable Uri, leaves bitmap null.
                e.printStackTrace();
            }finally{
                ToastUtil.closeQuietly(boundsIn);
                ToastUtil.closeQuietly(in);
            }
        }
        return bitmap;
    }
    
    /**
     * Decodes the whole image at full size, returning null for a null Uri or on any failure.
     */
    public static Bitmap decodeBitmap(Context context, 
            Uri uri) {
        
        Bitmap bitmap = null;
        InputStream in = null;
        
        if(uri != null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                
                options.inJustDecodeBounds = false;
                in = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
                ToastUtil.closeQuietly(in);
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap to the file as JPEG at the given quality; false when the write fails. A
     * null bitmap throws.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The result reflects compress only; a write error raised as IOException gives false.
            out.flush();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            ToastUtil.closeQuietly(out);
        }
    }

    /**
     * As saveBitmap, but never throws: any failure, out of memory included, gives false.
     */
    public static boolean saveBitmapSafely(Bitmap bitmap, File file, int quality) {
        // Also catches the null-bitmap exception from saveBitmap and OutOfMemoryError, which the
        // catches below turn into false.
        try {
            return saveBitmap(bitmap, file, quality);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The highest JPEG quality from maxQuality down to minQuality, in steps of 10, whose encoding
     * is at most maxKb kilobytes; minQuality when none is. Example: 90, 30, 100 tries 90, 80, ...
     * 30.
     */
    public static int compressToSize(Bitmap bitmap, int maxQuality, int minQuality, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int quality = maxQuality; quality >= minQuality; quality -= 10) {
            // Cleared so each quality is measured on its own encoding, not appended to the
            // previous one.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The limit is in bytes: maxKb 100 means at most 102400 bytes.
            if (out.size() <= maxKb * 1024) {
                return quality;
            }
        }
        return minQuality;
    }
}
