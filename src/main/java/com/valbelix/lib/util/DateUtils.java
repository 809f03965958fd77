/*
 * Formats epoch milliseconds with the given pattern in the default locale and time zone, building
 * a new formatter on every call so none is shared.
 */
package com.valbelix.lib.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static String formatDate(String pattern, long date) {
        return new SimpleDateFormat(pattern).format(new Date(date));
    }
}
