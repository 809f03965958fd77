package com.valbelix.shine.util;

/**
 * String helpers.
 */
public class StringUtils {

	/** The first n characters and "…" when the text is longer, else the text itself. */
	public static String ellipsize(String text, int n) {
		// Null is returned as is. A negative n makes substring throw.
		if (text == null || text.length() <= n) {
			return text;
		}
		// The result is n + 1 characters long.
		return text.substring(0, n) + "…";
	}
}
