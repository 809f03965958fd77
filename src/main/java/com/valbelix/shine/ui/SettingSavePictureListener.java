package com.valbelix.shine.ui;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ui.view.SwitchButton;

class SettingSavePictureListener implements SwitchButton.a_2 {
    final SettingActivity activity;

    SettingSavePictureListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(SwitchButton switchButton, boolean flag) {
        // Saves the switch state immediately under "save_picture".
        PrefHelper.getInstance(activity).putBoolean("save_picture", flag);
    }
}
