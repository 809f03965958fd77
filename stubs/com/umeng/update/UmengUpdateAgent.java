/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which can't be had here: the update the
 * service offers is whatever setLatestUpdate was given (none at first); its "download" is that
 * response's file.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.util.Log;

/**
 * forceUpdate answers through the update listener: 0 with the offered response when its version is
 * newer than the app's version name, else 1. The update dialog's confirm button ends the download
 * through the download listener.
 */
public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;
    private static UpdateResponse latestUpdate;

    /** Settings back to their defaults (auto popup, no listeners). */
    public static void setDefault() {
        updateAutoPopup = true;
        updateListener = null;
        downloadListener = null;
    }

    /** Only the automatic check heeds it, and the stand-in has none: forceUpdate checks anyway. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** The update the service offers from now on; null for none. */
    public static void setLatestUpdate(UpdateResponse response) {
        latestUpdate = response;
    }

    /** Checks for an update now, whatever the network. */
    public static void forceUpdate(Context context) {
        UpdateResponse response = latestUpdate;
        boolean hasUpdate = response != null
                && compareVersions(response.version, appVersion(context)) > 0;
        Log.d(TAG, "forceUpdate: " + (hasUpdate ? "update " + response.version : "no update"));
        if (hasUpdate && updateAutoPopup) {
            showUpdateDialog(context, response);
        }
        if (updateListener != null) {
            updateListener.onUpdateReturned(hasUpdate ? 0 : 1, hasUpdate ? response : null);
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
                            downloadListener.OnDownloadStart();
                            downloadListener.OnDownloadEnd(1, response.path);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .create()
                .show();
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dotted version names part by part as numbers; null counts as "0". */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
