/*
 * Callback for a fragment's sticker load task. Before it runs, the empty view is shown if the
 * adapter has no items. Afterwards the empty view is hidden, and on success the fragment's
 * stickers are reloaded into the adapter.
 */
package com.valbelix.shine.ui;

import android.view.View;

import com.valbelix.lib.task.CallbackTask;
import com.valbelix.shine.task.TaskResult;

import java.util.List;

class StickerLoadListener implements CallbackTask.Callback {

    final FragmentSticker fragment;

    StickerLoadListener(FragmentSticker fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPostExecute(Object o) {
        handleStickerResult((TaskResult) o);
    }

    @Override
    public void onPreExecute() {
        if (fragment.adapter.getCount() <= 0) {
            fragment.emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void handleStickerResult(TaskResult result) {
        fragment.emptyView.setVisibility(View.GONE);

        if (result.status == TaskResult.STATUS_SUCCESS) {
            // The result's data is not used; the list comes from fragment.loadStickers. A null or
            // empty list leaves the adapter's current items in place.
            List stickers = fragment.loadStickers();
            if (stickers != null && stickers.size() > 0) {
                fragment.adapter.setItems(stickers);
            }
        }
    }
}
