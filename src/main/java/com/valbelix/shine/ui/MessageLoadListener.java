/*
 * Callback for the message fragment's first-page load task. When the task finishes, it ends the
 * pull-to-refresh spinner, and on success it replaces the adapter's items and sends a refresh
 * broadcast. Nothing happens before the task starts.
 */
package com.valbelix.shine.ui;

import com.valbelix.lib.task.CallbackTask;
import com.valbelix.shine.task.TaskResult;
import com.valbelix.shine.util.BroadcastHelper;

import java.util.List;

class MessageLoadListener implements CallbackTask.Callback {
    final MessageActivity.FragmentMessage fragment;

    MessageLoadListener(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPostExecute(Object o) {
        handleMessageResult((TaskResult) o);
    }

    @Override
    public void onPreExecute() {
    }

    public void handleMessageResult(TaskResult result) {
        // Completion is signalled for any status, so a failed load does not leave the spinner
        // running.
        fragment.refreshListView.onRefreshComplete();
        if (result.status == TaskResult.STATUS_SUCCESS) {
            // Replaces the list with the first page; a refresh broadcast is sent only on
            // success.
            fragment.adapter.setItems((List) result.data);
            BroadcastHelper.sendRefreshBroadcast(fragment.context);
        }
    }
}
