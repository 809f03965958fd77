/*
 * Runnable that focuses the text screen's edit box and then opens the soft keyboard for it;
 * onCreate posts it to the edit box.
 */
package com.valbelix.shine.ui;

import com.valbelix.lib.util.KeyboardUtils;

class StickerTextFocusRunnable implements Runnable {
    final StickerTextActivity activity;

    StickerTextFocusRunnable(StickerTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.editText.requestFocus();
        KeyboardUtils.showSoftInput(activity, activity.editText);
    }
}
