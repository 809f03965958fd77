/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which can't be had here:
 * keeps one Platform per name in memory; nothing leaves the device.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Entry point: initSDK, setPlatformDevInfo (a platform's app id and secret), getPlatform.
 */
public class ShareSDK {

    private static final String TAG = "ShareSDK";
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        Log.d(TAG, "initSDK");
    }

    /** Registers a platform's settings (Id, AppId, AppSecret, ...); the stand-in needs none of them. */
    public static void setPlatformDevInfo(String name, HashMap info) {
        Log.d(TAG, "setPlatformDevInfo " + name + " " + info.get("Id"));
    }

    /** The one Platform of that name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
