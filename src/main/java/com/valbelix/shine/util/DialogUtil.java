package com.valbelix.shine.util;

import android.app.Dialog;

/**
 * Null-safe showing and closing of dialogs.
 */
public class DialogUtil {

	public static void show(Dialog dialog) {
		// Nothing happens for a null dialog or one already showing.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/** Closes the dialog only when it is showing. */
	public static void dismiss(Dialog dialog) {
		// Nothing happens for a null dialog or one already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
