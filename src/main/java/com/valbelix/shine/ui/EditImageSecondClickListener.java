/*
 * Click listener that passes any click on its view to the edit-image activity's Moments share
 * method.
 */
package com.valbelix.shine.ui;

import android.view.View;

class EditImageSecondClickListener implements View.OnClickListener {
    final EditImageActivity activity;

    EditImageSecondClickListener(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareToMoments();
    }
}
