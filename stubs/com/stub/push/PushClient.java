/*
 * Stand-in for a push notification service (the app names no SDK), which can't be had here:
 * keeps in memory which user this device is registered for.
 */
package com.stub.push;

import android.content.Context;
import android.util.Log;

/**
 * One registration per device: register replaces it, unregister clears it.
 */
public class PushClient {

    private static final String TAG = "PushClient";
    private static String registeredUser;

    public static synchronized void register(Context context, String user) {
        registeredUser = user;
        Log.d(TAG, "registered " + user);
    }

    public static synchronized void unregister(Context context) {
        Log.d(TAG, "unregistered " + registeredUser);
        registeredUser = null;
    }

    /** The registered user, or null. */
    public static synchronized String getRegisteredUser() {
        return registeredUser;
    }
}
