package com.valbelix.shine.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's local broadcasts, as BaseFragmentActivity, CameraActivity and SettingActivity listen.
 */
public class BroadcastHelper {
	/**
	 * These actions must match the receivers' filters. Local broadcasts stay inside the app's
	 * process.
	 */
	private static final String ACTION_LOGOUT = "action_logout";
	private static final String ACTION_REFRESH_MSG = "action_refresh_msg";

	/** Every open screen closes. */
	public static void sendLogoutBroadcast(Context context) {
		// Sent only within the app.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LOGOUT));
	}

	/** The unread badges read the stored count again. */
	public static void sendRefreshBroadcast(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_REFRESH_MSG));
	}
}
