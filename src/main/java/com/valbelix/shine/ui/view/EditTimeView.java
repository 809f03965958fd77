/*
 * Builds, in code, a vertical panel with a grey hint line above one horizontal row of equal-width
 * choices, one per value in SECONDS. Each choice carries its second count as an Integer tag and
 * shares this view as its click listener. onClick reads that tag back and hands it to the listener
 * set through setOnTimeSelectListener, doing nothing until one is set. Both constructors run the
 * same initView, so a panel inflated from a layout and one made in code come out alike.
 */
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
 * The seconds a friend may look at the photo: a hint (timeText) over a row of choices; a tap on one
 * tells the listener.
 */
public class EditTimeView extends LinearLayout implements View.OnClickListener {
	/**
	 * The choices, left to right. Each becomes one button labelled from edit_time_seconds with its
	 * number, so adding a value adds a button and the row splits its width among more of them.
	 */
	private static final int[] SECONDS = {1, 2, 3, 5, 10};

	public interface OnTimeSelectListener {
		void onTimeSelected(int time);
	}

	/**
	 * Public, so code outside can change or restyle the hint after construction.
	 */
	public TextView timeText;
	private OnTimeSelectListener listener;

	public EditTimeView(Context context) {
		super(context);
		initView(context);
	}

	public EditTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Covers the menu under it, touches included.
		setClickable(true);
		// A background given by the layout's attributes, already applied by the superclass
		// constructor, is kept; bg_color is only the default.
		if(getBackground() == null) {
			setBackgroundResource(R.color.bg_color);
		}

		timeText = new TextView(context);
		timeText.setGravity(Gravity.CENTER);
		timeText.setText(R.string.edit_time);
		timeText.setTextColor(getResources().getColor(R.color.grey_color));
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_medium));
		addView(timeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		// Every button gets this fixed height, and width 0 with weight 1 shares the row equally,
		// e.g. a 1000 px row gives five buttons 200 px each.
		int height = getResources().getDimensionPixelSize(R.dimen.title_view_height);
		for(int i = 0; i < SECONDS.length; i++) {
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(getResources().getString(R.string.edit_time_seconds, SECONDS[i]));
			button.setTextColor(getResources().getColor(R.color.text_normal));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_large));
			// onClick reads this tag, not the label, so the label's wording can change without
			// affecting the value reported.
			button.setTag(Integer.valueOf(SECONDS[i]));
			button.setOnClickListener(this);
			row.addView(button, new LayoutParams(0, height, 1f));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Taps before a listener is set are dropped, and the instanceof check skips any view
		// without an Integer tag.
		if(listener != null && v.getTag() instanceof Integer) {
			listener.onTimeSelected(((Integer) v.getTag()).intValue());
		}
	}
}
