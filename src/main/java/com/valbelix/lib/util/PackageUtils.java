/*
 * Reads package details such as version code, version name, manifest meta-data, device id and
 * install state through PackageManager and system services, and builds an APK install intent.
 * Errors become a default value, -1, null or false, instead of being thrown.
 */
package com.valbelix.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PackageUtils {
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }
    
    public static int getVersionCode(Context context, String pkgName) {
        // -1 stands for a package that was not found or could not be read.
        int versionCode = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            // ignore
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }
    
    public static String getVersionName(Context context, String pkgName) {
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            // ignore
        }
        return versionName;
    }
    
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without meta-data leaves metaData null; the exception that follows is
            // caught and gives null, just as a missing key does.
            value = ai.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    public static String getDeviceId(Context context) {
    	String deviceId = null;
    	try {
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		// Throwable is caught, so a missing permission or an absent telephony service gives
    		// null.
    		deviceId = tm.getDeviceId();
    	}catch(Throwable e) {
    		e.printStackTrace();
    	}
    	return deviceId;
    }
    
    public static boolean isPackageInstalled(Context context, String pkgName) {
        boolean installed = false;
        
        if(context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        
        try {
            PackageInfo pi = 
                context.getPackageManager().getPackageInfo(pkgName, 0);
            if(pi != null) {
                installed = true;
            }
        } catch (Exception e) {
            // not found
        }
        return installed;
    }
    
    public static Intent getInstallIntent(String apkPath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The path is parsed as given, so it must already be a full URI string, such as one with a
        // file scheme.
        i.setDataAndType(Uri.parse(apkPath), "application/vnd.android.package-archive");
        return i;
    }
    
    public static void installApk(Context context, String apkPath) {
        try {
            // Failures, such as no activity being able to handle the intent, are swallowed, and
            // the caller is not told.
            context.startActivity(getInstallIntent(apkPath));
        } catch (Exception e) {
            // ignore
        }
    }
}
