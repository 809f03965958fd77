package com.valbelix.shine.manager;

import android.content.Context;

import com.stub.push.PushClient;
import com.valbelix.shine.type.UserInfo;

/**
 * Registers the logged-in user with the push service, so messages to that user reach this device.
 */
public class PushManager {

    /**
     * Registers the logged-in user's uid; does nothing when nobody is logged in.
     */
    public static void registerPush(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);
        UserInfo user = accountManager.getUser();
        if (accountManager.isLoggedIn() && user != null) {
            PushClient.register(context, String.valueOf(user.uid));
        }
    }

    public static void unregisterPush(Context context) {
        PushClient.unregister(context);
    }
}
