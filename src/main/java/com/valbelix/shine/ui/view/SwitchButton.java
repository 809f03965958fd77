/*
 * Draws a two-state switch itself: a pill-shaped track coloured by the checked state, with a white
 * round knob at one end. A click goes through performClick, which flips the state through
 * setChecked. setChecked redraws and notifies the listener only when the value actually changes.
 * The preferred size is 52 by 30 dp unless the parent's measure spec says otherwise.
 */
package com.valbelix.shine.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valbelix.shine.R;

/**
 * An on/off switch: a tap toggles it and tells the listener.
 */
public class SwitchButton extends View {

	/**
	 * Told of each change of the checked state.
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton switchButton, boolean checked);
	}

	/**
	 * Starts off. Change it only through setChecked so the drawing and the listener follow.
	 */
	private boolean checked = false;
	private OnCheckedChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		// Setting the current value again neither redraws nor calls the listener.
		if(this.checked == checked) {
			return;
		}
		this.checked = checked;
		invalidate();
		if(listener != null) {
			// Called for changes made from code as well as from taps, so a listener that calls
			// setChecked back is stopped only by the equality check above.
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	public boolean performClick() {
		// The state flips before the superclass runs any click listener, so such a listener
		// already sees the new state.
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = dip(52);
		int height = dip(30);
		// resolveSize keeps the preferred size unless the parent's spec limits or fixes it, e.g.
		// an AT_MOST 40 px width caps 52 dp at a density of 1 down to 40 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		// Half the height serves as the track's corner radius, rounding its ends, and also as the
		// distance of the knob's centre from either end.
		float radius = height / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(checked ? R.color.switch_on : R.color.switch_off));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// The knob sits right when on, left when off.
		float knobX = checked ? width - radius : radius;
		paint.setColor(getResources().getColor(R.color.white));
		// The knob's radius is 2 dp smaller than the track ends, leaving a thin rim of track
		// colour around it.
		canvas.drawCircle(knobX, radius, radius - dip(2), paint);
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
