package com.valbelix.shine.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Pixelates part of a picture.
 */
public class MosaicUtils {

	/**
	 * A mutable copy of the bitmap whose area inside rect is cut into blockSize squares, each
	 * filled with its pixels' average colour. The source bitmap is left as it is.
	 */
	public static Bitmap mosaic(Bitmap bitmap, Rect rect, int blockSize) {
		// A bitmap with no known config is copied as ARGB_8888.
		Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
		Bitmap result = bitmap.copy(config, true);
		Rect area = new Rect(rect);
		// The area is clamped to the bitmap. Without overlap, the unchanged copy is returned.
		if (!area.intersect(0, 0, result.getWidth(), result.getHeight())) {
			return result;
		}
		// Below 1 becomes 1, where each pixel averages only itself and nothing changes.
		if (blockSize < 1) {
			blockSize = 1;
		}
		int width = area.width();
		int height = area.height();
		int[] pixels = new int[width * height];
		result.getPixels(pixels, 0, width, area.left, area.top, width, height);

		for (int by = 0; by < height; by += blockSize) {
			// Blocks at the far edges are cut short, for example width 10 with blockSize 4 gives
			// blocks of 4, 4 and 2.
			int bottom = Math.min(by + blockSize, height);
			for (int bx = 0; bx < width; bx += blockSize) {
				int right = Math.min(bx + blockSize, width);
				// Long sums cannot overflow on large blocks.
				long a = 0, r = 0, g = 0, b = 0;
				int count = (bottom - by) * (right - bx);
				for (int y = by; y < bottom; y++) {
					for (int x = bx; x < right; x++) {
						int c = pixels[y * width + x];
						a += Color.alpha(c);
						r += Color.red(c);
						g += Color.green(c);
						b += Color.blue(c);
					}
				}
				// count is never 0, since by < height and bx < width. The integer division
				// truncates.
				int color = Color.argb((int) (a / count), (int) (r / count), (int) (g / count), (int) (b / count));
				for (int y = by; y < bottom; y++) {
					for (int x = bx; x < right; x++) {
						pixels[y * width + x] = color;
					}
				}
			}
		}
		result.setPixels(pixels, 0, width, area.left, area.top, width, height);
		return result;
	}
}
