package com.valbelix.shine.ui;

import android.content.DialogInterface;

class MessageDeleteConfirmListener implements DialogInterface.OnClickListener {
    final MessageActivity.FragmentMessage fragment;
    final String shineId;

    MessageDeleteConfirmListener(MessageActivity.FragmentMessage fragment, String shineId) {
        this.fragment = fragment;
        this.shineId = shineId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Confirming runs loadDetail with the shine id stored in this listener.
        fragment.loadDetail(shineId);
    }
}
