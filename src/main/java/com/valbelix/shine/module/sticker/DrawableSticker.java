/*
 * Draws one drawable as a sticker, scaled to fit its square content area with its aspect ratio
 * kept, and centred there. The constructor stores the drawable and a default side before calling
 * init. This order matters because init calls initLayout, which reads the drawable's size, and
 * then onConfigured, which replaces the base layout with that default side.
 */
package com.valbelix.shine.module.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.valbelix.lib.util.DisplayUtil;

public class DrawableSticker extends StickerView {
    private Drawable drawable;
    private int defaultSize, intrinsicWidth, intrinsicHeight;

    public DrawableSticker(Context context, Drawable drawable) {
        super(context);
        this.drawable = drawable;
        defaultSize = DisplayUtil.dipToPx(context, 110);
        super.init(context);
    }

    @Override
    protected void initLayout(Context context) {
        intrinsicWidth = drawable.getIntrinsicWidth();
        intrinsicHeight = drawable.getIntrinsicHeight();
        // Takes the longer intrinsic side plus padding, e.g. a 200x100 drawable with padding 30
        // gives 230.
        baseSize = intrinsicWidth >= intrinsicHeight ? intrinsicWidth
                + padding : intrinsicHeight + padding;
        minSize = iconSize + padding
                + DisplayUtil.dipToPx(context, 36);
    }

    @Override
    public void drawContent(Canvas canvas, int center) {
        // The longer side fills contentSize minus padding and the other side is scaled with
        // integer math, e.g. contentSize 330, padding 30 and a 200x100 drawable give 300x150,
        // placed at 15,90.
        int width = intrinsicWidth, height;
        if (width > intrinsicHeight) {
            width = contentSize - padding;
            height = intrinsicHeight * width / intrinsicWidth;
        } else {
            height = contentSize - padding;
            width = intrinsicWidth * height / intrinsicHeight;
        }

        int x = (contentSize - width) / 2;
        int y = (contentSize - height) / 2;
        drawable.setBounds(x, y, x + width, y + height);
        drawable.draw(canvas);
    }

    @Override
    protected void onConfigured() {
        // Icons sit at the corners of the content square: delete at top-left, reverse at top-right
        // and control at bottom-right.
        contentSize = defaultSize;
        viewSize = contentSize + iconSize;
        controlX = contentSize;
        controlY = contentSize;
        deleteX = 0;
        deleteY = 0;
        reverseX = contentSize;
        reverseY = 0;
    }
}
