/*
 * Thin static wrappers that forward an event id, and optionally a string map of parameters, to
 * UMeng's MobclickAgent.
 */
package com.valbelix.lib.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsUtils {
    // UMeng
    public static void trackEvent(Context context, String id) {
        MobclickAgent.onEvent(context, id);
    }
    
    public static void trackEvent(Context context, String id, HashMap<String, String> params) {
        MobclickAgent.onEvent(context, id, params);
    }
}
