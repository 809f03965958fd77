/*
 * Switch listener that writes each change of the switch to the "save_picture" preference key, so
 * the choice persists across launches.
 */
package com.valbelix.shine.ui;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ui.view.SwitchButton;

class SettingSavePictureListener implements SwitchButton.OnCheckedChangeListener {
    final SettingActivity activity;

    SettingSavePictureListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(SwitchButton switchButton, boolean checked) {
        PrefHelper.getInstance(activity).putBoolean("save_picture", checked);
    }
}
