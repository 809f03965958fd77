package com.valbelix.shine.util;

import android.content.Context;
import android.os.Build;

import com.valbelix.lib.util.PackageUtils;

import java.lang.reflect.Method;

/**
 * Device and installed-app checks.
 */
public class DeviceUtils {

	/**
	 * True on devices whose Build offers hasSmartBar() and answers true; false wherever the method
	 * does not exist.
	 */
	public static boolean hasSmartBar() {
		try {
			// Looked up by reflection because the standard Build has no such method. Any failure
			// gives false.
			Method method = Build.class.getMethod("hasSmartBar");
			Object result = method.invoke(null);
			return Boolean.TRUE.equals(result);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isWeChatInstalled(Context context) {
		// Checked by package name.
		return PackageUtils.isPackageInstalled(context, "com.tencent.mm");
	}
}
