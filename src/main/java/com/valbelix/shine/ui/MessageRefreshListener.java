/*
 * Callback for the task that loads a further page of messages. While the task runs, pulling is
 * disabled and the list footer is shown. When it ends, both are restored, and a successful page is
 * appended to the adapter.
 */
package com.valbelix.shine.ui;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valbelix.lib.task.CallbackTask;
import com.valbelix.shine.task.TaskResult;

import java.util.List;

class MessageRefreshListener implements CallbackTask.Callback {

    final MessageActivity.FragmentMessage fragment;

    MessageRefreshListener(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPostExecute(Object o) {
        handleRefreshResult((TaskResult) o);
    }

    @Override
    public void onPreExecute() {
        // Disabling the mode blocks new pulls while this load is running, and the footer shows
        // that the load is in progress.
        fragment.refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        fragment.footView.showFooter();
    }

    public void handleRefreshResult(TaskResult result) {
        // Restores pull-to-refresh and hides the footer whatever the outcome; only success
        // appends the next page below the list.
        fragment.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        fragment.footView.hideFooter();
        if (result.status == TaskResult.STATUS_SUCCESS) {
            fragment.adapter.appendItems((List) result.data);
        }
    }
}
