/*
 * Shows one page of sticker groups as a list in which each row is a StickerCategoryView grid. When
 * the view is created it first fills the adapter from JSON cached in preferences under "sticker_"
 * plus the page id. It then starts a StickerTask for that same page id, with a listener that is
 * given this fragment. The page and its index come from the fragment arguments read in onCreate,
 * so onCreate must run before loadStickers or startLoadingItems. A tap on a sticker in any grid
 * comes back through onStickerSelected and is passed to the host StickerDrawableActivity.
 */
package com.valbelix.shine.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelix.lib.activity.CommonBaseFragment;
import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.R;
import com.valbelix.shine.adapter.ListAdapter;
import com.valbelix.shine.manager.RecentStickerManager;
import com.valbelix.shine.task.StickerTask;
import com.valbelix.shine.type.Sticker;
import com.valbelix.shine.type.StickerGroup;
import com.valbelix.shine.type.StickerPage;
import com.valbelix.shine.ui.view.StickerCategoryView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSticker extends CommonBaseFragment implements StickerCategoryView.OnStickerSelectListener {

	ListView listView;
	TextView emptyView;
	StickerAdapter adapter;
	
	/**
	 * Is -1 when the argument is absent; only index 0 gets the recent-stickers group prepended.
	 */
	int pageIndex;
	StickerPage page;
	StickerTask loadTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		page = bundle.getParcelable("extra_sticker_page");
		pageIndex = bundle.getInt("extra_page_index", -1);
	}

	@Override
	public void onStickerSelected(Sticker sticker) {
		// Casts the host activity, so this fragment throws ClassCastException unless it is
		// attached to a StickerDrawableActivity.
		StickerDrawableActivity activity = (StickerDrawableActivity) this.getActivity();
		activity.returnSelectedSticker(sticker);
	}
	
	/**
	 * Returns null when nothing is cached for the page or the cached string is not a JSON array,
	 * so callers must check for null. Array entries that are not JSON objects are skipped one by
	 * one and do not fail the whole list.
	 */
	public List loadStickers() {
		List stickers = null;
		String stickerGroupsString = PrefHelper.getInstance(context).getString("sticker_" + page.id, null);
		if(stickerGroupsString != null) {
			try {
				JSONArray stickerGroups = new JSONArray(stickerGroupsString);
				int length = stickerGroups.length();
				// The capacity is one more than the group count, which leaves room for the recent
				// group prepended on page 0.
				stickers = new ArrayList(length + 1);
				if(pageIndex == 0) {
					// 第一页加入最近使用的贴纸
					StickerGroup recentGroup = createRecentCategory();
					if(recentGroup != null)
						stickers.add(recentGroup);
				}
				for(int i = 0; i < length; i++) {
					JSONObject group = stickerGroups.optJSONObject(i);
					if(group == null)
						continue;
					stickers.add(new StickerGroup(group));
				}
			} catch (JSONException e) {
				// Any parse failure discards the partly built list, including a recent group
				// already added.
				stickers = null;
			}
		}
		return stickers;
	}
	
	/**
	 * Returns null when there are no recent stickers, so page 0 never shows an empty recent row.
	 */
	private StickerGroup createRecentCategory() {
		StickerGroup recentStickerGroup = null;
		List recentStickerData = RecentStickerManager.getInstance(context).getRecentStickers();
		if(recentStickerData != null && recentStickerData.size() > 0) {
			recentStickerGroup = new StickerGroup();
			recentStickerGroup.className = "最近使用";
			recentStickerGroup.files = recentStickerData;
		}
		return recentStickerGroup;
	}
	
	public void startLoadingItems() {
		loadTask = new StickerTask(context);
		loadTask.setListener(new StickerLoadListener(this));
		// The task is keyed by the same page id that loadStickers uses for its cache key.
		loadTask.execute(new Integer[]{page.id});
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_listview, container, false);
		emptyView = (TextView) view.findViewById(R.id.list_empty_view);
		listView = (ListView) view.findViewById(R.id.list_view);
		
		adapter = new StickerAdapter(context);
		listView.setAdapter(adapter);
		
		// Cached groups are shown at once so the list is not blank while the task runs; a null or
		// empty result leaves the adapter untouched.
		List stickers = loadStickers();
		if(stickers != null && stickers.size() > 0) {
			adapter.setItems(stickers);
		}
		
		startLoadingItems();
		return view;
	}
	
	class StickerAdapter extends ListAdapter {
		
		public StickerAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StickerCategoryView grid = null;
			// A recycled row keeps its listener, so the listener is set only when a grid is first
			// created.
			if(convertView == null) {
				grid = new StickerCategoryView(context);
				grid.setOnStickerSelectListener(FragmentSticker.this);
				convertView = grid;
			} else {
				grid = (StickerCategoryView) convertView;
			}
			StickerGroup stickerGroup = (StickerGroup) getItem(position);
			// Both branches set the flag explicitly because a recycled grid may have been shown at
			// position 0 before.
			if(position == 0) {
				grid.setFirstItem(true);
			} else {
				grid.setFirstItem(false);
			}
			grid.setStickerCategory(stickerGroup);
			return convertView;
		}
		
	}
}
