package com.valbelix.shine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list-backed adapter; subclasses only build the rows.
 */
public abstract class ListAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	private List items = new ArrayList();

	public ListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/** Replaces the rows; null empties the list. */
	public void setItems(List list) {
		items = new ArrayList();
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** Adds the rows after the present ones. */
	public void appendItems(List list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** Null for a position outside the list, such as a footer row. */
	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The last row's item, or null when the list is empty. */
	public Object getLastItem() {
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}
}
