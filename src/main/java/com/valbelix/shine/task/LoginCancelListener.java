/*
 * Clears the shared login-dialog flag when the user cancels the dialog, so a later 401 can show it
 * again.
 */
package com.valbelix.shine.task;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnCancelListener {
    final BaseTask owner;

    LoginCancelListener(BaseTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        BaseTask.loginDialogShown = false;
    }
}
