/*
 * Builds a list footer holding a small spinner beside a loading label, started hidden. Callers
 * switch between showFooter and hideFooter as loading starts and stops. Only the inner row's
 * visibility changes, so the outer view stays attached to the list throughout.
 */
package com.valbelix.shine.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbelix.shine.R;

/**
 * A ListView footer with a loading row; hidden (no height) until showFooter.
 */
public class ListFootView extends LinearLayout {
	private LinearLayout content;

	public ListFootView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		// The row sits in an inner layout so that hiding it leaves the footer with no height.
		content = new LinearLayout(context);
		content.setOrientation(HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels for this screen's density, e.g. 24 px at a density of 2. It
		// pads all four sides, and half of it separates the label from the spinner.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		content.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		content.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setText(R.string.list_loading);
		textView.setTextColor(getResources().getColor(R.color.grey_color));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_medium));
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding / 2;
		content.addView(textView, textParams);

		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// GONE rather than INVISIBLE, so the row takes no space until showFooter is called.
		hideFooter();
	}

	public void showFooter() {
		content.setVisibility(VISIBLE);
	}

	public void hideFooter() {
		content.setVisibility(GONE);
	}
}
