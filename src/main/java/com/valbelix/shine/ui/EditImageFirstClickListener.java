/*
 * Click listener that passes any click on its view to the edit-image activity's WeChat share
 * method.
 */
package com.valbelix.shine.ui;

import android.view.View;

class EditImageFirstClickListener implements View.OnClickListener {
    final EditImageActivity activity;

    EditImageFirstClickListener(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.shareToWechat();
    }
}
