/*
 * Abstract square view that draws subclass content with delete, flip and scale icons at its
 * corners. A finger can move, resize, rotate, flip or delete it inside EditImageView's sticker
 * container. A subclass sets its own fields and then calls init, which gets baseSize and minSize
 * from initLayout, places the icons and ends with onConfigured. onDraw rotates and mirrors only
 * the content about its centre; icon corners are stored already rotated and are moved by
 * scaleAndRotate. ACTION_DOWN picks a target and raises the sticker, ACTION_MOVE drags or scales
 * it, and ACTION_UP completes a click, flip or delete and notifies the optional StickerListener.
 */
package com.valbelix.shine.module.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valbelix.lib.util.DisplayUtil;
import com.valbelix.lib.util.Logger;
import com.valbelix.shine.R;

public abstract class StickerView extends View {
    public static final int MODE_EDIT = 1;
    public static final int MODE_VIEW = 2;
    /**
     * Touch targets are picked on ACTION_DOWN; touchAction 0 means no gesture is running.
     */
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_SCALE = 2;
    private static final int TOUCH_DEL = 3;
    private static final int TOUCH_FLIP = 4;
    /**
     * Dividing a content square's diagonal by this value gives its side.
     */
    protected static final double SQRT_2 = Math.sqrt(2d);

    protected Logger logger = Logger.forClass(this.getClass());
    protected EditImageView editImageView;
    protected Drawable controlIcon, deleteIcon, reverseIcon;
    /**
     * contentSize is the side of the drawn content and viewSize the side of the whole view.
     * minSize is the smallest view side scaling allows, and baseSize is the initial content side.
     */
    protected int contentSize, viewSize, iconSize, minSize, baseSize;
    /**
     * Top-left corners of the three icons in view coordinates; each icon is iconSize square.
     */
    protected int deleteX, deleteY, controlX, controlY, reverseX, reverseY;
    /**
     * These form the unrotated vector from the delete icon to the control icon, which
     * scaleAndRotate compares against to get the angle.
     */
    protected int baseX, baseY;
    /**
     * Raw screen coordinates: last* come from the previous event and give deltas, down* from
     * ACTION_DOWN and drive the tap threshold.
     */
    protected float lastX, lastY, downX, downY;
    protected int touchAction = 0, mode = MODE_EDIT;
    protected int rotation = 0;
    protected int padding;
    protected boolean flipped = false;
    /**
     * isTap stays true until the finger moves more than 3 px. wasSelected records whether the
     * sticker was already in edit mode when the touch began.
     */
    protected boolean isTap = false, wasSelected = true;

    protected double baseLength;
    private StickerListener listener;

    public StickerView(Context context) {
        super(context);
    }

    public void init(Context context) {
        // Subclasses must set their own fields before calling this. padding is 5 dp for each side,
        // so it is counted twice.
        padding = DisplayUtil.dipToPx(context, 5) * 2;
        deleteIcon = context.getResources().getDrawable(R.drawable.ic_edit_delete);
        controlIcon = context.getResources().getDrawable(R.drawable.ic_edit_control);
        reverseIcon = context.getResources().getDrawable(R.drawable.ic_edit_reverse);
        // The control icon's width is used as the side of all three icons.
        iconSize = controlIcon.getIntrinsicWidth();
        // initLayout must set baseSize and minSize, which the following lines use; it runs once
        // padding and iconSize are known.
        initLayout(context);
        viewSize = baseSize + iconSize;
        controlX = baseSize;
        controlY = baseSize;
        deleteX = 0;
        deleteY = 0;
        reverseX = baseSize;
        reverseY = 0;
        baseX = baseSize;
        baseY = baseSize;
        // E.g. baseSize 230 gives a baseLength of about 325.3.
        baseLength = Math.sqrt(baseX * baseX + baseY * baseY);
        contentSize = baseSize;
        // Called last so subclasses can replace these defaults.
        onConfigured();
    }

    protected void setEditImageView(EditImageView editImageView) {
        this.editImageView = editImageView;
    }

    protected void onConfigured() {
    }

    protected abstract void initLayout(Context context);

    public void setOnStickerListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getViewWidth() {
        return viewSize;
    }

    /**
     * draw content and delete, reverse, control button
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // The view is content plus iconSize, so the content starts iconSize/2 in, and each icon's
        // centre then falls on a content corner.
        int offset = (viewSize - contentSize) / 2;
        int center = contentSize / 2;
        canvas.translate(offset, offset);
        canvas.rotate(rotation, center, center);
        if(flipped) {
            canvas.scale(-1f, 1f, center, center);
        }

        drawContent(canvas, center);

        // Restored before the icons are drawn, so they are neither rotated nor flipped; their
        // positions already follow the rotation.
        canvas.restore();

        if (mode == MODE_EDIT) {
            deleteIcon.setBounds(deleteX, deleteY, deleteX + iconSize, deleteY
                    + iconSize);
            deleteIcon.draw(canvas);

            controlIcon.setBounds(controlX, controlY, controlX + iconSize,
                    controlY + iconSize);
            controlIcon.draw(canvas);

            reverseIcon.setBounds(reverseX, reverseY, reverseX + iconSize,
                    reverseY + iconSize);
            reverseIcon.draw(canvas);
        }
    }

    /**
     * Subclasses draw within a contentSize square whose origin is the content's top-left, with
     * rotation and flip already applied.
     */
    public void drawContent(Canvas canvas, int center) {

    }

    public void onStickerClick() {
        logger.debug("onStickerClick");
    }

    public void onStickerReverse() {
        logger.debug("onStickerReverse");
    }

    public void onStickerDelete() {
        logger.debug("onStickerDelete");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the four actions below are handled; secondary-pointer actions fall through.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(mode == MODE_EDIT)
                    wasSelected = true;
                else
                    wasSelected = false;

                logger.debug("action down");
                // Any touch puts this sticker in edit mode.
                mode = MODE_EDIT;
                setMode(mode);

                // Raw coordinates are used because the view moves under the finger while dragging,
                // which would shift view-local ones.
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = downX;
                lastY = downY;

                // The target is chosen by testing view-local coordinates against the icon
                // rectangles.
                touchAction = getTouchTarget(event.getX(), event.getY());
                // 移动到容器后
                editImageView.stickerContainer.removeView(this);
                // addView without params reuses the view's existing layout params, so the margins
                // are kept while the sticker moves to the end of the child list and draws on top.
                editImageView.stickerContainer.addView(this);
                // 取消其他贴纸的编辑状态
                editImageView.deselectOthers(this);
                isTap = true;
                break;
            case MotionEvent.ACTION_UP:
                logger.debug("action up");
                // Only an undragged touch on the body reports a click; a scale gesture ends
                // without any callback.
                switch (touchAction) {
                    case TOUCH_MOVE:
                        if (isTap) {
                            onStickerClick();
                            if(listener != null)
                                listener.onStickerClicked(wasSelected, this);
                        }
                        break;
                    case TOUCH_FLIP:
                        flipped = !flipped;

                        invalidate();
                        onStickerReverse();
                        if(listener != null)
                            listener.onStickerReversed(this);
                        break;
                    case TOUCH_DEL:
                        ViewGroup parent = ((ViewGroup) getParent());
                        if (parent != null)
                            parent.removeView(this);

                        onStickerDelete();
                        if(listener != null)
                            listener.onStickerDeleted(this);
                        break;
                }

                touchAction = 0;
                isTap = false;
                break;
            case MotionEvent.ACTION_MOVE:
                logger.debug("action move");
                float curX = event.getRawX();
                float curY = event.getRawY();
                // Moves of 3 px or less count as a tap; once exceeded, taps on the delete or flip
                // icon become a drag, and isTap is cleared so ACTION_UP does not report a click.
                if (Math.abs(curX - downX) > 3 || Math.abs(curY - downY) > 3) {
                    if(touchAction == TOUCH_DEL || touchAction == TOUCH_FLIP) {
                        touchAction = TOUCH_MOVE;
                    }

                    isTap = false;
                    if (touchAction == TOUCH_MOVE) {
                        translate(curX, curY);
                    } else if (touchAction == TOUCH_SCALE) {
                        scaleAndRotate(curX, curY);
                    }
                }
                // Updated on every event, so each move applies only its own delta; motion made
                // before the threshold is crossed is not added back.
                lastX = curX;
                lastY = curY;
                break;
            case MotionEvent.ACTION_CANCEL:
                logger.debug("action cancel");
                touchAction = 0;
                isTap = false;
                break;
        }

        // Always consumes the event, so the container's click listener sees only touches outside
        // stickers.
        return true;
    }

    /**
     * The control icon follows the drag, the delete icon moves the opposite way, and the reverse
     * icon moves by the delta turned 90 degrees, so all three stay symmetric about the content
     * centre.
     */
    private void scaleAndRotate(float curX, float curY) {
        int ctlX = controlX;
        int ctlY = controlY;
        int delX = deleteX;
        int delY = deleteY;
        int revX = reverseX;
        int revY = reverseY;

        // ctlSize is the current side of the square spanning the delete and control icons.
        int ctlSize = Math.abs(ctlX - delX) + iconSize;
        int temp = Math.abs(ctlY - delY) + iconSize;
        ctlSize = ctlSize > temp ? ctlSize : temp;

        int xoffset = (int) (curX - lastX);
        int yoffset = (int) (curY - lastY);
        ctlX += xoffset;
        ctlY += yoffset;
        delX -= xoffset;
        delY -= yoffset;
        revX += yoffset;
        revY -= xoffset;

        temp = Math.abs(ctlX - delX) + iconSize;
        int temp2 = Math.abs(ctlY - delY) + iconSize;
        temp = temp > temp2 ? temp : temp2;

        // Changes are kept only while that side stays above minSize; otherwise the whole event is
        // dropped.
        if (temp > minSize) {
            // Half the growth: icons shift by it and the margins pull back by it, so the view
            // stays centred, e.g. a side going from 400 to 420 gives 10.
            temp2 = (temp - ctlSize) / 2;
            ctlX += temp2;
            ctlY += temp2;
            delX += temp2;
            delY += temp2;
            revX += temp2;
            revY += temp2;

            controlX = ctlX;
            controlY = ctlY;
            deleteX = delX;
            deleteY = delY;
            reverseX = revX;
            reverseY = revY;

            xoffset = controlX - deleteX;
            yoffset = controlY - deleteY;
            double cur = Math.sqrt(xoffset * xoffset + yoffset * yoffset);
            int dot = baseX * xoffset + baseY * yoffset; //向量的点乘
            // acos yields the 0 to 180 degree angle between the base diagonal and the current one.
            double angle = Math.acos(dot / (baseLength * cur));
            angle = angle * 180 / Math.PI;
            // The sign is positive when the vector points below the 45-degree diagonal, matching
            // clockwise canvas rotation with y pointing down. E.g. control straight below delete
            // gives dx 0 and dy above 0, so +45.
            rotation = (controlY - deleteY > controlX - deleteX) ? (int) (angle) : -(int) (angle);

            viewSize = temp;
            // The content side is the diagonal divided by root 2, e.g. 325.3 gives 230.
            contentSize = (int) (cur / SQRT_2);
            // Requires FrameLayout params, as set by addSticker.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.width = viewSize;
            lp.height = viewSize;
            lp.leftMargin = lp.leftMargin - temp2;
            lp.topMargin = lp.topMargin - temp2;
            requestLayout();
        }
    }

    private void translate(float curX, float curY) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Casting drops the fractional part of each step.
        layoutParams.leftMargin = (int) (layoutParams.leftMargin + (curX - lastX));
        layoutParams.topMargin = (int) (layoutParams.topMargin + (curY - lastY));
        requestLayout();
    }

    /**
     * 判断点击位置，返回对应(移动、缩放、删除、翻转)操作
     */
    private int getTouchTarget(float x, float y) {
        // Bounds are inclusive. Where icons overlap, control wins over reverse and reverse wins
        // over delete; any other point is a move.
        int result = TOUCH_MOVE;
        if (x >= controlX && x <= controlX + iconSize
                && y >= controlY && y <= controlY + iconSize) {
            result = TOUCH_SCALE;
        } else if (x >= reverseX && x <= reverseX + iconSize
                && y >= reverseY && y <= reverseY + iconSize) {
            result = TOUCH_FLIP;
        } else if (x >= deleteX && x <= deleteX + iconSize
                && y >= deleteY && y <= deleteY + iconSize) {
            result = TOUCH_DEL;
        }
        return result;
    }

    /**
     * Called on ACTION_UP. The clicked callback's flag is wasSelected, which tells whether the
     * sticker was already in edit mode before this touch.
     */
    public interface StickerListener {
        void onStickerDeleted(StickerView stickerView);

        void onStickerClicked(boolean selected, StickerView stickerView);

        void onStickerReversed(StickerView stickerView);
    }
}
