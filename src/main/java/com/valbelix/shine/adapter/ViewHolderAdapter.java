package com.valbelix.shine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ListAdapter whose rows keep a view holder as their tag: a new row gets a holder and its views
 * once, a reused row only binds again.
 */
public abstract class ViewHolderAdapter extends ListAdapter {

	public ViewHolderAdapter(Context context) {
		super(context);
	}

	/** A new, empty holder for a new row. */
	public abstract Object createViewHolder();

	/** Inflates a row and fills the holder with its views. */
	public abstract View createView(ViewGroup parent, Object holder);

	/** Shows the item in the row the holder belongs to. */
	public abstract void bindView(int position, Object item, Object holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			holder = createViewHolder();
			convertView = createView(parent, holder);
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		bindView(position, getItem(position), holder);
		return convertView;
	}
}
