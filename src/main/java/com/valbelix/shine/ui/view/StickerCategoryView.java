/*
 * Shows one sticker group as a divider line, the group's name and a grid built by hand from
 * horizontal rows of COLUMNS image cells. setStickerCategory rebuilds the grid from scratch on
 * each call, so the same view can be bound to another group. Each cell carries its Sticker as its
 * tag and reports taps through onClick to the listener. Images are requested through
 * ImageLoaderHelper while the cells are being created.
 */
package com.valbelix.shine.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.shine.R;
import com.valbelix.shine.type.Sticker;
import com.valbelix.shine.type.StickerGroup;
import com.valbelix.shine.util.ImageLoaderHelper;

import java.util.List;

/**
 * One sticker group in a list row: its name over a grid of its stickers' images. The grid is made
 * of rows of a LinearLayout, as a GridView cannot sit in a ListView row. The images are loaded from
 * each sticker's url, so a picked sticker is already cached.
 */
public class StickerCategoryView extends LinearLayout implements View.OnClickListener {
	/**
	 * Cells per row. The cell side is the screen width divided by this, so 4 on a 1080 px wide
	 * screen gives 270 px squares.
	 */
	private static final int COLUMNS = 4;

	public interface OnStickerSelectListener {
		void onStickerSelected(Sticker sticker);
	}

	private View divider;
	private TextView nameView;
	private LinearLayout grid;
	private OnStickerSelectListener listener;

	public StickerCategoryView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		divider = new View(context);
		divider.setBackgroundResource(R.color.divider);
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		nameView = new TextView(context);
		int padding = dip(12);
		nameView.setPadding(padding, padding, padding, padding / 2);
		nameView.setTextColor(getResources().getColor(R.color.grey_color));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_medium));
		addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnStickerSelectListener(OnStickerSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * The first row of the list has no divider above it.
	 */
	public void setFirstItem(boolean firstItem) {
		divider.setVisibility(firstItem ? GONE : VISIBLE);
	}

	public void setStickerCategory(StickerGroup group) {
		// Clearing first keeps cells from an earlier group out of a reused view, also when the new
		// group is null or has no files.
		grid.removeAllViews();
		// A null group leaves a row with no name and no cells rather than failing.
		if(group == null) {
			nameView.setText(null);
			return;
		}
		nameView.setText(group.className);
		List files = group.files;
		if(files == null) {
			return;
		}
		Context context = getContext();
		// Sized from the full display width rather than this view's own width, so cells can be
		// sized before layout has run.
		int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		int padding = dip(8);
		LinearLayout row = null;
		for(int i = 0; i < files.size(); i++) {
			// A new row starts every COLUMNS items. With 10 stickers, items 0, 4 and 8 start rows
			// of 4, 4 and 2; the last row is left short, not padded. Because item 0 always starts
			// a row, row is set before its first use.
			if(i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				grid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, cellSize));
			}
			Sticker sticker = (Sticker) files.get(i);
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setContentDescription(sticker.alt);
			// This tag is how onClick finds which sticker was tapped.
			imageView.setTag(sticker);
			imageView.setOnClickListener(this);
			row.addView(imageView, new LayoutParams(cellSize, cellSize));
			// The loader fetches the image asynchronously, so the cell stays empty until the image
			// arrives.
			ImageLoaderHelper.displayImage(sticker.url, imageView);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on cells are ignored until a listener is set.
		if(listener != null && v.getTag() instanceof Sticker) {
			listener.onStickerSelected((Sticker) v.getTag());
		}
	}

	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
