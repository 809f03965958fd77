/*
 * Handles a pick in the server list dialog. It stores the chosen host as the current API and shows
 * it in the activity's text view. It logs out when the activity's loginRedirect flag is set.
 */
package com.valbelix.shine.ui;

import android.content.DialogInterface;

import com.valbelix.shine.ShineApi;

class DebugServerDialogListener implements DialogInterface.OnClickListener {
    final DebugActivity activity;

    DebugServerDialogListener(DebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked index i selects from ShineApi.hosts, so the dialog's items must be in the
        // same order as that array.
        ShineApi.setCurrentApi(activity, ShineApi.hosts[i]);
        activity.apiContentView.setText(ShineApi.getCurrentApi(activity));

        if (activity.loginRedirect) {
            activity.logout();
        }
    }
}
