/*
 * Logs the user out from the login dialog's button. It clears the stored user and token, resets
 * sharing, unregisters push, broadcasts the logout and opens SplashActivity.
 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when owner.context is not an Activity. It then
 * clears the shared flag so the dialog can reappear.
 */
package com.valbelix.shine.task;

import android.content.DialogInterface;
import android.content.Intent;

import com.valbelix.shine.manager.AccountManager;
import com.valbelix.shine.manager.PushManager;
import com.valbelix.shine.manager.ShareManager;
import com.valbelix.shine.ui.SplashActivity;
import com.valbelix.shine.util.BroadcastHelper;

class LoginClickListener implements DialogInterface.OnClickListener {
    final BaseTask owner;

    LoginClickListener(BaseTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountManager.getInstance(owner.context).setUser(null);
        AccountManager.getInstance(owner.context).setToken(null);
        ShareManager.getInstance().reset();
        PushManager.unregisterPush(owner.context);
        BroadcastHelper.sendLogoutBroadcast(owner.context);
        owner.context.startActivity(new Intent(owner.context, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        BaseTask.loginDialogShown = false;
    }
}
