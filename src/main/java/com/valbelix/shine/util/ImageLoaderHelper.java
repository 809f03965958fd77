package com.valbelix.shine.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * Loads network images into views through Universal Image Loader, keeping each one in a disk
 * cache in the app's cache folder so a shown image can be used again as a file.
 */
public class ImageLoaderHelper {

	/** The application the loader was set up for. */
	private static Context initContext;

	/**
	 * Sets the loader up once per application (a new application, as between test runs, sets it
	 * up again so its cache folder is the live one).
	 */
	private static synchronized ImageLoader getLoader(Context context) {
		// The application context keeps the loader from holding an activity. The passed context is
		// the fallback when it has none.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		ImageLoader loader = ImageLoader.getInstance();
		// Set up again only for a different application. The same one reuses the live loader.
		if (!loader.isInited() || initContext != app) {
			if (loader.isInited()) {
				// Destroyed first because init on a loader that is already set up is ignored.
				loader.destroy();
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
					.diskCache(new UnlimitedDiskCache(new File(app.getCacheDir(), "images")))
					.defaultDisplayImageOptions(options)
					.build();
			loader.init(config);
			initContext = app;
		}
		return loader;
	}

	/** Shows the image at url in the view, loading it from the caches or the network. */
	public static void displayImage(String url, ImageView imageView) {
		getLoader(imageView.getContext()).displayImage(url, imageView);
	}

	/** The path of the url's image in the disk cache, or null when it is not cached. */
	public static String getCachedFilePath(Context context, String url) {
		if (url == null) {
			return null;
		}
		// getLoader makes sure the disk cache exists before the lookup.
		File file = DiskCacheUtils.findInCache(url, getLoader(context).getDiskCache());
		return file == null ? null : file.getAbsolutePath();
	}
}
