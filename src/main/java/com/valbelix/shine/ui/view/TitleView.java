/*
 * Lays out a title bar in code as a RelativeLayout: a square back image pinned left, an optional
 * square image pinned right, and a centred single-line title between them. The constructor reads
 * android:src and android:text from the layout attributes before initView builds the children.
 * Outside XML, changes go through the public images and setTitle. The back image walks the context
 * chain to the hosting activity and finishes it; when no activity is found, the tap does nothing.
 */
package com.valbelix.shine.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.shine.R;

/**
 * The app's title bar: a back image on the left that finishes the hosting activity, a title in the
 * middle (android:text) and, only when the layout gives one (android:src), an image on the right
 * with the id title_image_right.
 */
public class TitleView extends RelativeLayout {
	/** Sorted by id, as obtainStyledAttributes needs. */
	private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

	/**
	 * Public, so callers can swap its image or its click listener.
	 */
	public ImageView leftImage;
	public ImageView rightImage;
	private TextView titleText;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable rightDrawable = null;
		CharSequence title = null;
		if(attrs != null) {
			// Index 0 of the result is src and index 1 is text, following the order of ATTRS.
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			// Null when the layout gives no src, which hides the right image below.
			rightDrawable = a.getDrawable(0);
			title = a.getText(1);
			// The TypedArray goes back to the system's pool right after reading and must not be
			// used after this.
			a.recycle();
		}
		initView(context, rightDrawable, title);
	}

	private void initView(Context context, Drawable rightDrawable, CharSequence title) {
		// A background set in the layout wins; bg_title is only the default.
		if(getBackground() == null) {
			setBackgroundResource(R.color.bg_title);
		}
		// Each side image is square: this title height is used as its width, and it fills the
		// bar's full height.
		int size = getResources().getDimensionPixelSize(R.dimen.title_view_height);

		leftImage = new ImageView(context);
		leftImage.setScaleType(ImageView.ScaleType.CENTER);
		leftImage.setImageResource(R.drawable.ic_title_back);
		leftImage.setContentDescription(getResources().getString(R.string.desc_back));
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = findActivity();
				if(activity != null) {
					activity.finish();
				}
			}
		});
		LayoutParams leftParams = new LayoutParams(size, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftImage, leftParams);

		rightImage = new ImageView(context);
		// The fixed id lets screens find the right image with findViewById, e.g. to attach a click
		// listener.
		rightImage.setId(R.id.title_image_right);
		rightImage.setScaleType(ImageView.ScaleType.CENTER);
		if(rightDrawable != null) {
			rightImage.setImageDrawable(rightDrawable);
		} else {
			// GONE when no drawable is given, so the empty image takes no taps.
			rightImage.setVisibility(GONE);
		}
		LayoutParams rightParams = new LayoutParams(size, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(rightImage, rightParams);

		titleText = new TextView(context);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(getResources().getColor(R.color.text_normal));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_title));
		titleText.setText(title);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleParams.addRule(CENTER_IN_PARENT);
		// Margins the width of the side images keep the title clear of both. The right margin
		// stays even when the right image is GONE, so the title stays centred on the bar. A long
		// title is cut with an ellipsis instead of overlapping.
		titleParams.leftMargin = size;
		titleParams.rightMargin = size;
		addView(titleText, titleParams);
	}

	public void setTitle(int resId) {
		titleText.setText(resId);
	}

	private Activity findActivity() {
		Context context = getContext();
		// Unwraps ContextWrapper layers, such as a themed wrapper around the activity, until an
		// Activity turns up. A context that is not a wrapper ends the walk, and the method returns
		// null.
		while(context instanceof ContextWrapper) {
			if(context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
