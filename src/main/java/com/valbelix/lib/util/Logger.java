/*
 * Wraps Android Log: static methods log under the "AppLog" tag or a given tag, and instance
 * methods add a "[SimpleName]" prefix to the message. Null content is logged as "object is null"
 * instead of throwing.
 */
package com.valbelix.lib.util;

import android.util.Log;

public class Logger {
	private String prefix = null;
	
	public Logger(Class clazz) {
		// No separator follows the prefix, so debug("x") from MainActivity logs "[MainActivity]x".
		this.prefix = "[" + clazz.getSimpleName() + "]";
	}
	
	public static Logger forClass(Class clazz) {
		return new Logger(clazz);
	}
	
	static public void logDebug(Object content) {
		String message = content == null ? "object is null" : content.toString();
		Log.d("AppLog", message);
	}
	
	static public void logError(Object content) {
		String message = content == null ? "object is null" : content.toString();
		Log.e("AppLog", message);
	}
	
	public void debug(Object content) {
		String message = content == null ? "object is null" : content.toString();
		Log.d("AppLog", prefix + message);
	}
	
	public void info(Object content) {
		String message = content == null ? "object is null" : content.toString();
		Log.i("AppLog", prefix + message);
	}
	
	public void error(Object content) {
		String message = content == null ? "object is null" : content.toString();
		Log.e("AppLog", prefix + message);
	}
	
	/**
	 * These overloads take their own tag and add no prefix.
	 */
	static public void logDebug(String tag, Object content) {
		String msg = content == null ? "object is null" : content.toString();
		Log.d(tag, msg);
	}
	
	static public void logError(String tag, Object content) {
		String msg = content == null ? "object is null" : content.toString();
		Log.e(tag, msg);
	}
}
