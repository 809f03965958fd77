package com.valbelix.shine.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * A pager whose pages are fragments given by class, arguments and tab title.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

	public static class PageInfo {
		final Class clazz;
		final Bundle args;
		final String title;

		public PageInfo(Class clazz, Bundle args, String title) {
			this.clazz = clazz;
			this.args = args;
			this.title = title;
		}
	}

	private final Context context;
	private final List<PageInfo> pages;

	public FragmentPageAdapter(Context context, FragmentManager fm, List<PageInfo> pages) {
		super(fm);
		this.context = context;
		// The list is held as given, so later changes to it show in getCount and getItem.
		this.pages = pages;
	}

	/** A new instance of the page's class with its bundle as arguments. */
	@Override
	public Fragment getItem(int position) {
		// Called only when the pager has no fragment for the position; each call builds a new one.
		PageInfo info = pages.get(position);
		return Fragment.instantiate(context, info.clazz.getName(), info.args);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title may be null; the tab then shows no text.
		return pages.get(position).title;
	}
}
