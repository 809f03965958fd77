/*
 * Lets the user type sticker text and pick one of six colors, then returns the result to the
 * caller. onCreate takes a StickerText from the intent, or starts a white, empty one, and fills
 * the edit box. It wires the title's right image and the six color dots to onClick. A layout
 * listener closes the screen when the edit box's bottom moves down, and a posted runnable focuses
 * the box and opens the keyboard.
 */
package com.valbelix.shine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valbelix.shine.R;
import com.valbelix.shine.type.StickerText;
import com.valbelix.shine.ui.view.TitleView;

public class StickerTextActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    EditText editText;
    TitleView titleView;
    /**
     * The six color dots. updateShapeSelection gives the chosen one a large drawable and the other
     * five small ones.
     */
    ImageView whiteShape, redShape, orangeShape, greenShape, blueShape,
            blackShape;

    /**
     * The sticker being edited. It is read from and returned under the same extra key,
     * extra_sticker_text, so a caller can pass in a sticker to edit and get back the changed one.
     */
    StickerText stickerText;
    /**
     * Lowest on-screen bottom edge of the edit box seen so far, kept for
     * StickerTextLayoutListener. Starting at Integer.MAX_VALUE means the first layout pass always
     * stores its bottom instead of closing the screen.
     */
    int lastBottom = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_text);
        stickerText = getIntent().getParcelableExtra("extra_sticker_text");
        // Without the extra, a fresh sticker starts white with empty text and the same color name
        // the white dot sets. The setup below then has a color and a text to use.
        if (stickerText == null) {
            stickerText = new StickerText();
            stickerText.color = getResources().getColor(R.color.white);
            stickerText.colorName = "白色";
            stickerText.text = "";
        }
        titleView = (TitleView) findViewById(R.id.title);
        editText = (EditText) findViewById(R.id.sticker_edit_text);
        whiteShape = (ImageView) findViewById(R.id.shape_view_white);
        redShape = (ImageView) findViewById(R.id.shape_view_red);
        orangeShape = (ImageView) findViewById(R.id.shape_view_orange);
        greenShape = (ImageView) findViewById(R.id.shape_view_green);
        blueShape = (ImageView) findViewById(R.id.shape_view_blue);
        blackShape = (ImageView) findViewById(R.id.shape_view_black);

        titleView.rightImage.setOnClickListener(this);
        whiteShape.setOnClickListener(this);
        redShape.setOnClickListener(this);
        orangeShape.setOnClickListener(this);
        greenShape.setOnClickListener(this);
        blueShape.setOnClickListener(this);
        blackShape.setOnClickListener(this);

        editText.setTextColor(stickerText.color);
        editText.setText(stickerText.text);
        // The cursor is placed after the last character, so typing continues the existing text.
        editText.setSelection(stickerText.text.length());

        // The listener is called on every global layout pass. Each call compares the box's visible
        // bottom with lastBottom.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(
                new StickerTextLayoutListener(this));

        // Posting defers focus and the keyboard request until after the current message on the
        // view's queue has run.
        editText.post(new StickerTextFocusRunnable(this));


        // Marks the dot for the starting color. A passed-in color that matches none of the six
        // resources leaves every dot as the layout drew it.
        updateShapeSelection(stickerText.color);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The typed text is trimmed, and only non-empty text is returned with RESULT_OK. Empty
            // or all-whitespace text closes the screen without setting a result here.
            case R.id.title_image_right:
                String text = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    Intent data = new Intent();
                    stickerText.text = text;
                    data.putExtra("extra_sticker_text", stickerText);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
            // Each color case sets the model color, its name and the text color together, then
            // refreshes the dots. This keeps the dot shown, the text color and the returned
            // sticker in step; a new color must follow the same four steps.
            case R.id.shape_view_white:
                stickerText.color = getResources().getColor(R.color.white);
                stickerText.colorName = "白色";
                editText.setTextColor(stickerText.color);
                updateShapeSelection(stickerText.color);
                break;
            case R.id.shape_view_red:
                stickerText.color = getResources().getColor(R.color.shape_red);
                stickerText.colorName = "红色";
                editText.setTextColor(stickerText.color);
                updateShapeSelection(stickerText.color);
                break;
            case R.id.shape_view_orange:
                stickerText.color = getResources().getColor(R.color.shape_orange);
                stickerText.colorName = "橙色";
                editText.setTextColor(stickerText.color);
                updateShapeSelection(stickerText.color);
                break;
            case R.id.shape_view_green:
                stickerText.color = getResources().getColor(R.color.shape_green);
                stickerText.colorName = "绿色";
                editText.setTextColor(stickerText.color);
                updateShapeSelection(stickerText.color);
                break;
            case R.id.shape_view_blue:
                stickerText.color = getResources().getColor(R.color.shape_blue);
                stickerText.colorName = "紫色";
                editText.setTextColor(stickerText.color);
                updateShapeSelection(stickerText.color);
                break;
            case R.id.shape_view_black:
                stickerText.color = getResources().getColor(R.color.black);
                stickerText.colorName = "黑色";
                editText.setTextColor(stickerText.color);
                updateShapeSelection(stickerText.color);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the color against the six resource colors in a fixed order, and the first match gets
     * the large drawable. For example, a red click stores shape_red, the second branch matches,
     * and red turns large while the rest turn small. If two resources held the same value, the
     * earlier branch would always win.
     */
    public void updateShapeSelection(int color) {
        if (color == getResources().getColor(R.color.white)) {
            whiteShape.setImageResource(R.drawable.shape_oval_white_large);
            redShape.setImageResource(R.drawable.shape_oval_red_small);
            orangeShape.setImageResource(R.drawable.shape_oval_orange_small);
            greenShape.setImageResource(R.drawable.shape_oval_green_small);
            blueShape.setImageResource(R.drawable.shape_oval_blue_small);
            blackShape.setImageResource(R.drawable.shape_oval_black_small);
        } else if (color == getResources().getColor(R.color.shape_red)) {
            whiteShape.setImageResource(R.drawable.shape_oval_white_small);
            redShape.setImageResource(R.drawable.shape_oval_red_large);
            orangeShape.setImageResource(R.drawable.shape_oval_orange_small);
            greenShape.setImageResource(R.drawable.shape_oval_green_small);
            blueShape.setImageResource(R.drawable.shape_oval_blue_small);
            blackShape.setImageResource(R.drawable.shape_oval_black_small);
        } else if (color == getResources().getColor(R.color.shape_orange)) {
            whiteShape.setImageResource(R.drawable.shape_oval_white_small);
            redShape.setImageResource(R.drawable.shape_oval_red_small);
            orangeShape.setImageResource(R.drawable.shape_oval_orange_large);
            greenShape.setImageResource(R.drawable.shape_oval_green_small);
            blueShape.setImageResource(R.drawable.shape_oval_blue_small);
            blackShape.setImageResource(R.drawable.shape_oval_black_small);
        } else if (color == getResources().getColor(R.color.shape_green)) {
            whiteShape.setImageResource(R.drawable.shape_oval_white_small);
            redShape.setImageResource(R.drawable.shape_oval_red_small);
            orangeShape.setImageResource(R.drawable.shape_oval_orange_small);
            greenShape.setImageResource(R.drawable.shape_oval_green_large);
            blueShape.setImageResource(R.drawable.shape_oval_blue_small);
            blackShape.setImageResource(R.drawable.shape_oval_black_small);
        } else if (color == getResources().getColor(R.color.shape_blue)) {
            whiteShape.setImageResource(R.drawable.shape_oval_white_small);
            redShape.setImageResource(R.drawable.shape_oval_red_small);
            orangeShape.setImageResource(R.drawable.shape_oval_orange_small);
            greenShape.setImageResource(R.drawable.shape_oval_green_small);
            blueShape.setImageResource(R.drawable.shape_oval_blue_large);
            blackShape.setImageResource(R.drawable.shape_oval_black_small);
        } else if (color == getResources().getColor(R.color.black)) {
            whiteShape.setImageResource(R.drawable.shape_oval_white_small);
            redShape.setImageResource(R.drawable.shape_oval_red_small);
            orangeShape.setImageResource(R.drawable.shape_oval_orange_small);
            greenShape.setImageResource(R.drawable.shape_oval_green_small);
            blueShape.setImageResource(R.drawable.shape_oval_blue_small);
            blackShape.setImageResource(R.drawable.shape_oval_black_large);
        }
    }
}
