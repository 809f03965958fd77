/*
 * Pull-to-refresh listener that asks the message fragment to refresh its messages whenever the
 * list is pulled; the view passed in is ignored.
 */
package com.valbelix.shine.ui;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MessagePullRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final MessageActivity.FragmentMessage fragment;

    MessagePullRefreshListener(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        fragment.refreshMessages();
    }
}
