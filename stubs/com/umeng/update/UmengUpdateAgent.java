/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: the update the
 * service offers is whatever a test gave setLatestUpdate (none at first); its "download" is that
 * response's file.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * forceUpdate answers through the update listener: 0 with the offered response, else 1. The update
 * dialog's confirm button ends the download through the download listener.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;
    private static UpdateResponse latestUpdate;

    /** Settings back to their defaults (no listeners). */
    public static void setDefault() {
        updateListener = null;
        downloadListener = null;
    }

    /** Only the automatic check heeds it, and the stand-in has none: forceUpdate checks anyway. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    /** The app turns the automatic popup off and shows the dialog itself; the stand-in has none. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** The newer version the service offers from now on; null for none. */
    public static void setLatestUpdate(UpdateResponse response) {
        latestUpdate = response;
    }

    /** Checks for an update now, whatever the network. */
    public static void forceUpdate(Context context) {
        UpdateResponse response = latestUpdate;
        Log.d(TAG, "forceUpdate: " + (response != null ? "update " + response.version : "no update"));
        if (updateListener != null) {
            // Answers at once on this thread; the real agent asks the server asynchronously.
            updateListener.onUpdateReturned(response != null ? 0 : 1, response);
        }
    }

    /** Asks whether to update; confirming "downloads" the response's file. */
    public static void showUpdateDialog(Context context, final UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + response.version)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadListener != null) {
                            // Nothing is downloaded and no progress reported, unlike the real
                            // agent.
                            downloadListener.OnDownloadStart();
                            downloadListener.OnDownloadEnd(1, response.path);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .create()
                .show();
    }
}
