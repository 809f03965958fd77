/*
 * Shows a decoded image under a container of sticker views and merges both into one square bitmap
 * as wide as the screen. setImageUri scales the image so its shorter side spans the screen width.
 * addSticker places a sticker and records it in a list that deselectAll and deselectOthers walk,
 * so the touched or newest sticker is the one left in edit mode. Stickers call back into this view
 * while they handle touches. getBitmap draws the image and then a snapshot of the container.
 */
package com.valbelix.shine.module.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valbelix.lib.util.BitmapUtils;
import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.shine.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditImageView extends FrameLayout {
    protected Bitmap sourceBitmap;
    protected ImageView editImage;
    protected FrameLayout stickerContainer;
    /**
     * Raw list of StickerView, null until the first addSticker.
     */
    protected List stickers;

    public EditImageView(Context context) {
        super(context);
        initView(context);
    }

    public EditImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_image, this, true);
        editImage = (ImageView) view.findViewById(R.id.edit_image);
        stickerContainer = (FrameLayout) view.findViewById(R.id.edit_sticker_container);
        // Stickers consume their own touches, so this fires for taps on empty container area.
        stickerContainer.setOnClickListener(new EditImageClickListener(this));
    }

    public void setImageUri(Uri uri) {
        sourceBitmap = BitmapUtils.decodeBitmap(getContext(), uri);
        if(sourceBitmap != null) {
            editImage.setImageBitmap(sourceBitmap);
            Matrix matrix = new Matrix();
            matrix.reset();
            float scale;
            // The scale makes the shorter side match the screen width, e.g. a 720x1280 image on a
            // 1080 px screen is scaled by 1.5. With no translation, the image stays anchored at
            // its top-left.
            int baseSize = sourceBitmap.getWidth() < sourceBitmap.getHeight() ? sourceBitmap.getWidth() : sourceBitmap.getHeight();
            scale = (float) DisplayUtil.getScreenWidth(getContext()) / baseSize;
            matrix.postScale(scale, scale);
            editImage.setImageMatrix(matrix);
        }
    }

    public void addSticker(StickerView sticker) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                sticker.getViewWidth(),
                sticker.getViewWidth());
        // Centres the square view horizontally and uses the same value from the top, e.g. a 1080
        // px screen and a view side of 340 give margins of 370.
        lp.leftMargin = DisplayUtil.getScreenWidth(getContext()) / 2
                - sticker.getViewWidth() / 2;
        lp.topMargin = lp.leftMargin;
        stickerContainer.addView(sticker, lp);
        // Must be set before the sticker is touched, since its touch handling calls into this
        // view.
        sticker.setEditImageView(this);
        if (stickers == null) {
            stickers = new ArrayList(2);
        }
        stickers.add(sticker);
        // A new sticker starts in edit mode, so every other listed sticker is switched to view
        // mode.
        deselectOthers(sticker);
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // Returns null when no image was decoded or when any later step throws.
        if(sourceBitmap == null)
            return bitmap;

        try {
            Paint bitmapPaint = new Paint();
            int baseSize = sourceBitmap.getWidth() < sourceBitmap.getHeight() ? sourceBitmap.getWidth() : sourceBitmap.getHeight();
            int canvasSize = DisplayUtil.getScreenWidth(getContext());

            Bitmap result = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The top-left square with the shorter side's length is stretched over the whole
            // canvas, matching what the top-left-anchored image matrix shows.
            Rect src = new Rect(0, 0, baseSize, baseSize);
            Rect dst = new Rect(0, 0, canvasSize, canvasSize);

            canvas.drawBitmap(sourceBitmap, src, dst, bitmapPaint);
            stickerContainer.setDrawingCacheEnabled(true);
            stickerContainer.destroyDrawingCache();
            // The container snapshot is drawn at the origin, so container coordinates map directly
            // to bitmap pixels.
            canvas.drawBitmap(stickerContainer.getDrawingCache(), 0, 0, bitmapPaint);
            canvas.save(Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG
                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.restore();
            bitmap = result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public void deselectAll() {
        if (stickers != null) {
            Iterator iterator = stickers.iterator();
            while (iterator.hasNext()) {
                ((StickerView) iterator.next()).setMode(StickerView.MODE_VIEW);
            }
        }
    }

    /**
     * 取消其他贴纸的编辑状态
     */
    public void deselectOthers(StickerView sticker) {
        // The given sticker is matched by reference and left in its current mode.
        if (stickers != null) {
            Iterator iterator = stickers.iterator();
            while (iterator.hasNext()) {
                StickerView stickerView = (StickerView) iterator.next();
                if (sticker != stickerView)
                    stickerView.setMode(StickerView.MODE_VIEW);
            }
        }
    }
}
