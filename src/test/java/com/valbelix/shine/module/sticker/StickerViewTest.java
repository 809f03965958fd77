/*
 * Drives stickers inside the image editor screen with synthetic touches and checks their layout
 * params. Dragging the body moves a sticker, dragging the control corner grows it on both sides,
 * and the reverse and delete icons flip or remove it. Only one sticker is in edit mode at a time,
 * and a click on empty space returns it to view mode. Text stickers are checked for splitting and
 * wrapping by reading their private line list. The editor is opened once per test and cached.
 */
package com.valbelix.shine.module.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.type.StickerText;
import com.valbelix.shine.ui.EditImageActivity;
import com.valbelix.shine.ui.EditImageActivityTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest extends ShineTestBase {

    /**
     * Cached editor view. It stays null until editor() first runs, so code that reads view
     * directly must come after a sticker was added.
     */
    private EditImageView view;

    private EditImageView editor() throws Exception {
        if (view == null) {
            EditImageActivity a = EditImageActivityTest.open(app);
            view = (EditImageView) a.findViewById(R.id.edit_sticker_view);
        }
        return view;
    }

    private DrawableSticker add() throws Exception {
        // An 80x80 blank bitmap gives each sticker the same known content, and every call adds a
        // new sticker to the same editor.
        DrawableSticker s = new DrawableSticker(app, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        editor().addSticker(s);
        return s;
    }

    /** Presses at (x, y) in the sticker, moves by (dx, dy) and lets go. */
    private static void drag(StickerView s, int x, int y, int dx, int dy) {
        // The events are dispatched straight to the sticker view, so x and y are in its own
        // coordinates, not the container's.
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static FrameLayout.LayoutParams lp(StickerView s) {
        return (FrameLayout.LayoutParams) s.getLayoutParams();
    }

    @Test // body moves, control scales, reverse flips, delete removes; one selected; empty space deselects
    public void touchMovesScalesFlipsDeletesAndSelects() throws Exception {
        DrawableSticker one = add();
        DrawableSticker two = add();
        assertEquals(StickerView.MODE_VIEW, one.mode);
        // Adding half an icon size to an icon's x and y presses the centre of that icon.
        int half = one.iconSize / 2;
        int left = lp(one).leftMargin, top = lp(one).topMargin, size = lp(one).width;
        // A press in the middle of the content hits the body. The margins follow the 20, 10 move,
        // and this sticker enters edit mode while the second stays in view mode.
        drag(one, one.contentSize / 2, one.contentSize / 2, 20, 10);
        assertEquals(left + 20, lp(one).leftMargin);
        assertEquals(top + 10, lp(one).topMargin);
        assertEquals(StickerView.MODE_EDIT, one.mode);
        assertEquals(StickerView.MODE_VIEW, two.mode);
        drag(one, one.controlX + half, one.controlY + half, 15, 15);
        // A 15, 15 drag of the control adds 30 to the width, twice the offset.
        assertEquals(size + 30, lp(one).width);
        drag(one, one.reverseX + half, one.reverseY + half, 0, 0);
        assertTrue(one.flipped);
        // A click on the container, which is empty space, takes the selected sticker back to view
        // mode.
        view.stickerContainer.performClick();
        assertEquals(StickerView.MODE_VIEW, one.mode);
        // The second sticker is in view mode, yet a press on its delete icon removes it, leaving
        // the first as the only child at index 0.
        drag(two, two.deleteX + half, two.deleteY + half, 0, 0);
        assertNull(two.getParent());
        assertEquals(one, view.stickerContainer.getChildAt(0));
    }

    @Test // a control drag that would take the sticker under its minimum size leaves it as it is
    public void scalingStopsAtMinimumSize() throws Exception {
        DrawableSticker s = add();
        int half = s.iconSize / 2;
        int size = lp(s).width;
        // A -5, -5 drag shrinks the width by 10.
        drag(s, s.controlX + half, s.controlY + half, -5, -5);
        assertEquals(size - 10, lp(s).width);
        // d is one more than half the gap to minSize, so a shrink of 2d would pass the minimum.
        // For example, with width 100 and minSize 60, d = 21 and 2d = 42 > 40, so the width must
        // stay at size - 10.
        int d = (lp(s).width - s.minSize) / 2 + 1;
        drag(s, s.controlX + half, s.controlY + half, -d, -d);
        assertEquals(size - 10, lp(s).width);
    }

    @Test // new text splits at line breaks (blank lines dropped; line breaks only leave no line) and wraps at the screen width
    public void textStickerWrapsAtScreenWidthAndNewlines() throws Exception {
        StickerText text = new StickerText();
        text.text = "短";
        TextSticker s = new TextSticker(app, text);
        editor().addSticker(s);
        // lines is private, so the test reads it by reflection.
        java.lang.reflect.Field field = TextSticker.class.getDeclaredField("lines");
        field.setAccessible(true);
        StickerText breaks = new StickerText();
        breaks.text = "\n\n";
        s.setStickerText(breaks);
        // Text made only of line breaks leaves no lines, and the content size drops to the padding
        // alone.
        assertTrue(((List) field.get(s)).isEmpty());
        assertEquals(s.padding, s.contentSize);
        StringBuilder longLine = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            longLine.append((char) ('a' + i % 26));
        }
        StickerText edit = new StickerText();
        edit.text = "第一行\n\n" + longLine;
        s.setStickerText(edit);
        List lines = (List) field.get(s);
        assertEquals("第一行", lines.get(0));
        Paint paint = new Paint();
        paint.setTextSize(app.getResources().getDimensionPixelSize(R.dimen.txt_sticker));
        int width = DisplayUtil.getScreenWidth(app);
        StringBuilder joined = new StringBuilder();
        for (int i = 1; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            // Each wrapped line fits the screen width, and adding the next line's first character
            // would overflow it, so every line breaks as late as it can.
            assertTrue(paint.measureText(line) <= width);
            if (i < lines.size() - 1) {
                assertTrue(paint.measureText(line + ((String) lines.get(i + 1)).charAt(0)) > width);
            }
            joined.append(line);
        }
        assertTrue(lines.size() > 2);
        // Joining the wrapped lines gives back the long run unchanged, so wrapping neither drops
        // nor adds characters.
        assertEquals(longLine.toString(), joined.toString());
    }
}
