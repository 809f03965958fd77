package com.valbelix.shine.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.shine.R;

/**
 * The editor's bottom menu: buttons to add a picture sticker, add a text sticker and choose the
 * seconds; the time button shows the chosen seconds.
 */
public class EditMenuView extends LinearLayout implements View.OnClickListener {

	public interface OnMenuClickListener {
		void onStickerCancel();

		void onAddDrawableSticker();

		void onAddTextSticker();

		void onTimeMenuClick();
	}

	private TextView stickerButton;
	private TextView textButton;
	private TextView timeButton;
	/**
	 * The seconds start at 3, and initView puts them on the time button.
	 */
	private int time = 3;
	private OnMenuClickListener listener;

	public EditMenuView(Context context) {
		super(context);
		initView(context);
	}

	public EditMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// A background given in the layout is kept; the default applies only when there is none.
		if(getBackground() == null) {
			setBackgroundResource(R.color.bg_color);
		}
		stickerButton = addButton(context, getResources().getString(R.string.edit_menu_sticker));
		textButton = addButton(context, getResources().getString(R.string.edit_menu_text));
		// The time button's text comes from setTime, so it is made without text.
		timeButton = addButton(context, null);
		// Must run after timeButton exists, since setTime writes the button's text.
		setTime(time);
	}

	private TextView addButton(Context context, String text) {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setText(text);
		button.setTextColor(getResources().getColor(R.color.text_normal));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_large));
		button.setOnClickListener(this);
		// Width 0 with weight 1 splits the row into equal thirds, whatever the labels' lengths.
		addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		return button;
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The chosen seconds.
	 */
	public int getTime() {
		return time;
	}

	/**
	 * Takes any value without a check and only updates the label. The listener is not told.
	 */
	public void setTime(int time) {
		this.time = time;
		timeButton.setText(getResources().getString(R.string.edit_time_seconds, time));
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped while no listener is set.
		if(listener == null) {
			return;
		}
		if(v == stickerButton) {
			listener.onAddDrawableSticker();
		} else if(v == textButton) {
			listener.onAddTextSticker();
		} else if(v == timeButton) {
			listener.onTimeMenuClick();
		}
	}
}
