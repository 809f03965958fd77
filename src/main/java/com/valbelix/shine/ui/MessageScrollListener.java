package com.valbelix.shine.ui;

import android.widget.AbsListView;

/**
 * Loads the next page when a scroll comes to rest with the list's last row in view.
 */
class MessageScrollListener implements AbsListView.OnScrollListener {
    final MessageActivity.FragmentMessage fragment;

    MessageScrollListener(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
            fragment.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
