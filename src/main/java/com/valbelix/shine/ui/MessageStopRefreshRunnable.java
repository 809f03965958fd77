package com.valbelix.shine.ui;

/**
 * Runnable that starts the list's refreshing state, which runs the refresh listener.
 */
class MessageStopRefreshRunnable implements Runnable {
    final MessageActivity.FragmentMessage fragment;

    MessageStopRefreshRunnable(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshListView.setRefreshing();
    }
}
