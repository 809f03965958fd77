/*
 * Draws the lines of a StickerText centred in the content square, with the font size scaled by how
 * far the content side has grown from its base. The constructor copies flip and colour, then init
 * lays out the text as a single line measured at the base dimension size. setStickerText rewraps
 * the text to the screen width and sizes the content to fit. It then moves the icons along the
 * current rotated diagonal and resizes the view about its centre. drawContent recomputes the text
 * size from contentSize on every draw, and onStickerReverse writes the flip back to the
 * StickerText.
 */
package com.valbelix.shine.module.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.type.StickerText;

import java.util.ArrayList;
import java.util.List;

public class TextSticker extends StickerView {
    private StickerText stickerText;
    private Paint paint;
    private float textSize;
    private float baseTextSize;
    private List lines;
    /**
     * Set by findLineEnd as a side effect and reset by setStickerText before wrapping.
     */
    private String longestLine = null;
    private int longestWidth;

    public TextSticker(Context context, StickerText text) {
        super(context);
        // paint must exist before init, since initLayout configures it and measures with it.
        paint = new Paint();
        stickerText = text;

        flipped = stickerText.flipped;
        paint.setColor(stickerText.color);

        super.init(context);
    }

    @Override
    protected void initLayout(Context context) {
        lines = new ArrayList();
        // The initial layout treats the whole text as one line, newlines included.
        lines.add(stickerText.text);

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.txt_sticker);
        textSize = baseTextSize;
        paint.setTextSize(textSize);

        int textWidth = (int) paint
                .measureText(stickerText.text);

        baseSize = textWidth + padding;
        // minSize allows shrinking to a third of the text width plus padding and one icon.
        minSize = textWidth / 3 + padding + iconSize;
    }

    @Override
    public void drawContent(Canvas canvas, int center) {
        // Text size follows the content side, e.g. base 40 px, padding 30, baseSize 230 and
        // contentSize 330 give 40*300/200 = 60.
        textSize = baseTextSize * (contentSize - padding) / (baseSize - padding);
        paint.setTextSize(textSize);
        if (lines != null) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Takes 90% of the rounded-up line height in integer math, e.g. 67 gives 60.
            int lineHeight = (int) Math.ceil(fm.descent - fm.top) * 9 / 10;
            int size = lines.size();
            int offset = size * lineHeight;
            for (int i = 0; i < size; i++) {
                String text = (String) lines.get(i);
                // Lines are stacked around center, each in the middle of its slot, and a third of
                // the text size lowers the baseline. E.g. two lines of height 60, center 165 and
                // text size 60 get baselines at 155 and 215.
                canvas.drawText(text, center, center - offset / 2 + lineHeight / 2
                        + paint.getTextSize() / 3 + i * lineHeight, paint);
            }
        }
    }

    /**
     * Splits the text into lines that fit the screen width and resizes the sticker around its center.
     */
    public void setStickerText(StickerText text) {
        // Needs FrameLayout layout params, so the sticker must already have been added by
        // addSticker.
        flipped = text.flipped;
        paint.setColor(text.color);
        stickerText = text;

        if (lines == null)
            lines = new ArrayList();

        lines.clear();
        // Empty segments are skipped, so blank lines are dropped.
        String[] txts = stickerText.text
                .split("\n");
        // p measures at the base size, while paint keeps the size last set by drawContent.
        Paint p = new Paint();
        p.setTextSize(baseTextSize);
        int maxWidth = DisplayUtil.getScreenWidth(getContext());
        // Reset here so that findLineEnd records the widest wrapped line of this text only; a text
        // with no measured line keeps the empty longest line.
        longestWidth = 0;
        longestLine = "";
        for (String txt : txts) {
            if(TextUtils.isEmpty(txt))
                continue;

            int offset = 0;
            int length = txt.length();
            while(offset < length) {
                int lineEnd = findLineEnd(p, txt, offset, length, maxWidth);
                lines.add(txt.substring(offset, lineEnd));
                offset = lineEnd;
            }
        }

        // calculate content & control coordinate
        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = (int) (Math.ceil(fm.descent - fm.top));
        // The new content side is the larger of the widest line at the current size and the total
        // line height, plus padding.
        int newContentSize = (int) (Math.max(paint.measureText(longestLine), lineHeight
                * lines.size())) + padding;

        // The content diagonal points at rotation plus 45 degrees, and delete and control each
        // move half the diagonal's change along it. E.g. growth of 100 at rotation 0 moves them by
        // 50 in both x and y.
        double degree = (rotation + 45) * Math.PI / 180;
        double x = (newContentSize - contentSize) * SQRT_2 * Math.cos(degree) / 2;
        double y = (newContentSize - contentSize) * SQRT_2 * Math.sin(degree) / 2;
        deleteX = (int) (deleteX - x);
        deleteY = (int) (deleteY - y);
        controlX = (int) (controlX + x);
        controlY = (int) (controlY + y);
        // The reverse icon moves along the perpendicular direction.
        reverseX = (int) (reverseX + y);
        reverseY = (int) (reverseY - x);

        int ctlSize = Math.abs(controlX - deleteX) + iconSize;
        int temp2 = Math.abs(controlY - deleteY) + iconSize;
        ctlSize = ctlSize > temp2 ? ctlSize : temp2;
        // Half the growth of the icon span: icons shift by it and the margins pull back by it, so
        // the centre stays put.
        temp2 = (ctlSize - viewSize) / 2;

        controlX += temp2;
        controlY += temp2;
        deleteX += temp2;
        deleteY += temp2;
        reverseX += temp2;
        reverseY += temp2;

        Paint.FontMetrics baseMetrics = p.getFontMetrics();
        int baseLineHeight= (int) (Math.ceil(baseMetrics.descent - baseMetrics.top));
        // baseSize and minSize are recomputed at the base text size, so the ratio in drawContent
        // brings the text back to about its current size.
        int baseTextSide = (int) (Math.max(p.measureText(longestLine), baseLineHeight
                * lines.size()));

        this.baseSize = baseTextSide + padding;
        this.minSize = baseTextSide / 3 + padding + iconSize;
        this.contentSize = newContentSize;
        this.viewSize = ctlSize;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.width = viewSize;
        lp.height = viewSize;
        lp.leftMargin = lp.leftMargin - temp2;
        lp.topMargin = lp.topMargin - temp2;
        requestLayout();
    }

    /**
     * 查找合适的折行位置，并且记录最长的行及其宽度
     */
    public int findLineEnd(Paint paint, String text, int start, int length, int maxWidth) {
        // Extends end one character at a time and steps back one at the first width over maxWidth.
        // E.g. characters 200 px wide with maxWidth 1080 end the line after 5.
        int end = start + 1;
        while(end <= length) {
            float linewidth = paint.measureText(text, start, end);
            if(linewidth > maxWidth) {
                --end;
                break;
            }else {
                if(longestWidth < linewidth) {
                    longestWidth = (int) linewidth;
                    longestLine = text.substring(start, end);
                }
            }
            ++end;
        }

        // When the whole remainder fits, the loop leaves end at length+1, which is clamped here.
        return end > length ? length : end;
    }

    public StickerText getStickerText() {
        return stickerText;
    }

    @Override
    public void onStickerReverse() {
        // Copies the toggled flip back so the StickerText keeps it.
        stickerText.flipped = flipped;
    }
}
