/*
 * Draws itself entirely in onDraw, first a rounded rectangle filling the view, then the
 * login_guide string centred in white on top. The corner radius and the text size both scale with
 * the shorter side, so the picture keeps its proportions at any size.
 */
package com.valbelix.shine.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valbelix.shine.R;

/**
 * The login screen's guide picture, a placeholder: a dark rounded square with the app's one-line
 * pitch.
 */
public class SnapGuideView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private String text;

	public SnapGuideView(Context context) {
		super(context);
		text = context.getString(R.string.login_guide);
	}

	public SnapGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = context.getString(R.string.login_guide);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float size = Math.min(width, height);
		// Nothing is drawn until layout has given the view a positive width and height.
		if(size <= 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.bg_camera_menu));
		rect.set(0, 0, width, height);
		// The corner radius is a twelfth of the shorter side, e.g. 24 px for a 288 px side; the
		// text size is a fourteenth.
		canvas.drawRoundRect(rect, size / 12f, size / 12f, paint);

		paint.setColor(getResources().getColor(R.color.white));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 14f);
		// cy is the text's baseline, not its middle, so the line sits slightly above the true
		// centre.
		canvas.drawText(text, cx, cy, paint);
	}
}
