/*
 * Robolectric tests of the text-sticker screen and its round trip with the image editor. The
 * type() helper builds the screen from a given intent, enters text, clicks a colour shape and then
 * the title bar's right image, which the tests expect to finish the screen. Its result intent is
 * then fed back to the editor through receiveResult. shapeRes() reports which drawable resource a
 * shape view was loaded from, which is how the tests check which colour is shown as selected.
 */
package com.valbelix.shine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbelix.shine.R;
import com.valbelix.shine.ShineTestBase;
import com.valbelix.shine.module.sticker.TextSticker;
import com.valbelix.shine.type.StickerText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class StickerTextActivityTest extends ShineTestBase {

    private static StickerTextActivity type(Intent intent, String text, int shape) {
        StickerTextActivity t = Robolectric.buildActivity(StickerTextActivity.class, intent).setup().get();
        t.editText.setText(text);
        t.findViewById(shape).performClick();
        t.titleView.rightImage.performClick();
        return t;
    }

    /**
     * getCreatedFromResId on Robolectric's drawable shadow gives the resource id the drawable was
     * created from.
     */
    private static int shapeRes(ImageView shape) {
        return shadowOf(shape.getDrawable()).getCreatedFromResId();
    }

    /** Taps the body at its bottom-left corner, clear of the icons. */
    private static void tap(View v) {
        // Uses the layout height, so the view needs a fixed pixel height. A height of 200 gives y
        // = 199, the last row; MATCH_PARENT (-1) would give y = -2, outside the view.
        int y = v.getLayoutParams().height - 1;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
    }

    @Test // a coloured text sticker is added; tapping it when selected edits it
    public void textStickerAddedAndEdited() throws Exception {
        EditImageActivity edit = EditImageActivityTest.open(app);
        ((ViewGroup) edit.menuView).getChildAt(1).performClick();
        IntentForResult add = shadowOf(edit).getNextStartedActivityForResult();
        // Request code 2 marks adding a new sticker; editing an existing one comes back with 3.
        assertEquals(2, add.requestCode);
        // The padded text " 你好 " comes back as "你好", so the result is expected to be trimmed.
        StickerTextActivity t = type(add.intent, " 你好 ", R.id.shape_view_red);
        // The clicked shape gets the large drawable and the unclicked white one the small one.
        assertEquals(R.drawable.shape_oval_red_large, shapeRes(t.redShape));
        assertEquals(R.drawable.shape_oval_white_small, shapeRes(t.whiteShape));
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        StickerText text = shadowOf(t).getResultIntent().getParcelableExtra("extra_sticker_text");
        assertEquals("你好", text.text);
        assertEquals("红色", text.colorName);
        assertEquals(app.getResources().getColor(R.color.shape_red), text.color);
        // Delivers the result to the editor's onActivityResult, which is expected to add one
        // TextSticker as the container's first child.
        shadowOf(edit).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        ViewGroup container = (ViewGroup) edit.findViewById(R.id.edit_sticker_container);
        TextSticker sticker = (TextSticker) container.getChildAt(0);
        container.performClick();
        // The first tap only selects the sticker, so nothing is started.
        tap(sticker);
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        // A second tap on the now selected sticker reopens the editor.
        tap(sticker);
        IntentForResult reopen = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(3, reopen.requestCode);
        assertEquals(StickerTextActivity.class.getName(), reopen.intent.getComponent().getClassName());
        t = type(reopen.intent, "再见", R.id.shape_view_blue);
        shadowOf(edit).receiveResult(reopen.intent, Activity.RESULT_OK, shadowOf(t).getResultIntent());
        // The edit changes the same sticker object rather than adding another.
        assertEquals("再见", sticker.getStickerText().text);
        assertEquals(app.getResources().getColor(R.color.shape_blue), sticker.getStickerText().color);
    }

    @Test // blank text closes without a result
    public void blankTextCancels() throws Exception {
        // Text of only spaces and a newline counts as blank.
        StickerTextActivity t = type(new Intent(app, StickerTextActivity.class), "  \n ", R.id.shape_view_green);
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
        assertNull(shadowOf(t).getResultIntent());
    }

    @Test // an edit coming back to a recreated editor, whose stickers are gone, changes nothing
    public void editReturningToRecreatedEditorIsDropped() throws Exception {
        EditImageActivity edit = EditImageActivityTest.open(app);
        StickerText text = new StickerText();
        text.text = "再见";
        // Request code 3 arrives with no sticker in the container, as after the editor is
        // recreated. No new sticker is expected from it.
        edit.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("extra_sticker_text", text));
        assertEquals(0, ((ViewGroup) edit.findViewById(R.id.edit_sticker_container)).getChildCount());
    }
}
