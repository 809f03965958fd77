package com.valbelix.lib.pref;

import android.content.Context;

import com.valbelix.lib.prefs.SharedPrefs;

/**
 * The app's one preferences file; getString and putString come from SharedPrefs.
 */
public class PrefHelper extends SharedPrefs {

	private PrefHelper(Context context) {
		super(context, "app_prefs");
	}

	/**
	 * The context caches the preferences file, so a new helper per call is cheap.
	 */
	public static PrefHelper getInstance(Context context) {
		return new PrefHelper(context);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
