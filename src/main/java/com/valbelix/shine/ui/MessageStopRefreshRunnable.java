package com.valbelix.shine.ui;

/**
 * Runnable that ends the list's refreshing state.
 */
class MessageStopRefreshRunnable implements Runnable {
    final MessageActivity.FragmentMessage fragment;

    MessageStopRefreshRunnable(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshListView.k();
    }
}
