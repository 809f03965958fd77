package com.valbelix.shine.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.valbelix.lib.util.ToastUtil;

import java.io.InputStream;

/**
 * Gallery and decoding checks for image files.
 */
public class BitmapLoader {

	/** Lets the gallery learn of a new image file. */
	public static void scanMediaFile(Context context, String path) {
		// Uses the application context so the scan holds no activity.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
	}

	/** True when the image's bounds decode to a positive size; false when it can't be read. */
	public static boolean canDecode(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the header is read; no pixels are decoded or allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			// A stream that is not an image leaves the sizes not positive, so the result is false.
			return options.outWidth > 0 && options.outHeight > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The stream is closed on every path, including when opening failed.
			ToastUtil.closeQuietly(in);
		}
	}
}
