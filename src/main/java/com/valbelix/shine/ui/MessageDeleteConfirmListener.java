package com.valbelix.shine.ui;

import android.content.DialogInterface;

class MessageDeleteConfirmListener implements DialogInterface.OnClickListener {
    final MessageActivity.FragmentMessage fragment;
    final String message;

    MessageDeleteConfirmListener(MessageActivity.FragmentMessage fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Confirming runs loadDetail with the message stored in this listener.
        fragment.loadDetail(message);
    }
}
