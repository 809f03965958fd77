/*
 * Global layout listener that closes the text screen when the edit box's visible bottom moves
 * down. It tracks the lowest bottom seen in the activity's lastBottom.
 */
package com.valbelix.shine.ui;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class StickerTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StickerTextActivity activity;

    StickerTextLayoutListener(StickerTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        activity.editText.getGlobalVisibleRect(rect);
        activity.logger.error("bottom=" + rect.bottom + ",editText=" + activity.lastBottom);
        // An equal or smaller bottom is stored. For example, 600 followed by 580 keeps 580, but a
        // later 600 after 580 finishes the activity.
        if (rect.bottom <= activity.lastBottom) {
            activity.lastBottom = rect.bottom;
        } else {
            activity.finish();
        }
    }
}
