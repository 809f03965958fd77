/*
 * Asks the input method service to show the soft keyboard for the given view with the implicit
 * flag, which the system may decline.
 */
package com.valbelix.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	public static void showSoftInput(Activity activity, View view) {
		InputMethodManager imm = 
			(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
