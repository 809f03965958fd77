/*
 * Puts one text tab per adapter page into a horizontally scrolling strip and keeps the pager and
 * the tabs in step. setViewPager must be called after the pager has its adapter, because it
 * rebuilds the tabs from that adapter and registers this view as the pager's page-change listener.
 * Taps on a tab move the pager. Page selections, whether by swipe or by tap, restyle the tabs
 * through markCurrentTab. Other code that needs page events registers through
 * setOnPageChangeListener here, and all three callbacks are relayed to it.
 */
package com.valbelix.shine.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.shine.R;

/**
 * A row of tabs, one per page title of a ViewPager's adapter. Tapping a tab selects its page and
 * the current page's tab is marked. It listens to the pager itself and hands the pager's page
 * changes on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		super(context);
		initView(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to at least the strip's width, so a few tabs spread out by their
		// weights while many tabs scroll.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// This replaces any page-change listener set on the pager before, so pager events reach
		// other code only through this view's listener.
		pager.setOnPageChangeListener(this);
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter yields no tabs.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		for(int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_medium));
			tab.setText(adapter.getPageTitle(i));
			// The page index is kept as the tag, and onClick reads it back.
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(this);
			// Weight 1 shares any spare width equally among the tabs when their text alone doesn't
			// fill the strip.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		// Marks the pager's current page right away, since no selection event arrives for a page
		// that is already showing.
		markCurrentTab(pager.getCurrentItem());
	}

	private void markCurrentTab(int position) {
		int count = tabLayout.getChildCount();
		for(int i = 0; i < count; i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// Only the tab at position is marked; a position outside the tabs clears every mark.
			boolean current = i == position;
			tab.setSelected(current);
			tab.setTextColor(getResources().getColor(current ? R.color.text_normal : R.color.grey_color));
			tab.setBackgroundResource(current ? R.color.tab_selected_bg : android.R.color.transparent);
		}
	}

	@Override
	public void onClick(View v) {
		int position = ((Integer) v.getTag()).intValue();
		if(viewPager != null) {
			// When the page changes, the pager also reports onPageSelected, which marks the tab
			// again. The direct call below covers a tap on the current page or a missing pager.
			viewPager.setCurrentItem(position);
		}
		markCurrentTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markCurrentTab(position);
		if(listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
