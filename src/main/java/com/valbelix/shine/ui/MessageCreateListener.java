/*
 * Callbacks for a create task in the message fragment. Before the task runs, a progress dialog is
 * shown; it is created once and kept on the fragment. After the task, the dialog is dismissed, and
 * on success the result's ShareContent is passed to the fragment's share method.
 */
package com.valbelix.shine.ui;

import android.app.ProgressDialog;

import com.valbelix.lib.task.CallbackTask;
import com.valbelix.shine.R;
import com.valbelix.shine.task.TaskResult;
import com.valbelix.shine.type.ShareContent;
import com.valbelix.shine.util.DialogUtil;

class MessageCreateListener implements CallbackTask.Callback {
    final MessageActivity.FragmentMessage fragment;

    MessageCreateListener(MessageActivity.FragmentMessage fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPostExecute(Object o) {
        // The task result must be a TaskResult, or the cast throws.
        handleCreateResult((TaskResult) o);
    }

    @Override
    public void onPreExecute() {
        // The dialog is built only on the first create and then reused. It is cancelable, so the
        // user can dismiss it while the task is still running.
        if (fragment.progressDialog == null) {
            fragment.progressDialog = new ProgressDialog(fragment.context);
            fragment.progressDialog.setCancelable(true);
            fragment.progressDialog.setMessage(fragment.context.getString(R.string.shine_creating));
        }
        DialogUtil.show(fragment.progressDialog);
    }

    public void handleCreateResult(TaskResult result) {
        // Dismissal comes before the status check, so a failed create also closes the dialog; it
        // just shares nothing.
        DialogUtil.dismiss(fragment.progressDialog);
        if (result.status == TaskResult.STATUS_SUCCESS) {
            fragment.share((ShareContent) result.data);
        }
    }
}
