/*
 * Runs one server request off the main thread and reports its outcome through a toast or a
 * re-login dialog. request checks connectivity and then calls the subclass's fetch. The result
 * passes through onPostExecute into onResult, which chooses between the dialog and a toast using
 * this task's flags. Subclasses call parseResponse to map the server's JSON "code" onto a
 * TaskResult status. The static loginDialogShown flag is shared by every task and by both dialog
 * listeners, so only one login dialog is open at a time.
 */
package com.valbelix.shine.task;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.valbelix.lib.net.NetworkUtil;
import com.valbelix.lib.task.CallbackTask;
import com.valbelix.lib.util.ToastUtil;
import com.valbelix.shine.R;

import org.json.JSONObject;

public abstract class BaseTask extends CallbackTask {
    /**
     * Shared by all tasks. It is set when the dialog is shown and cleared only by
     * LoginClickListener or LoginCancelListener.
     */
    static boolean loginDialogShown = false;

    protected Context context;
    private boolean toastEnabled = true;
    private boolean showServerMessage = false;
    private boolean showFailToast = false;
    private int errorMessageRes = -1;
    private String errorMessage = null;

    public BaseTask(Context context) {
        this.context = context;
    }

    public void setToastEnabled(boolean enabled) {
        this.toastEnabled = enabled;
    }

    public void setShowServerMessage(boolean show) {
        this.showServerMessage = show;
    }

    /**
     * Setting a resource id also turns on failure toasts, so STATUS_ERROR results show this text.
     * An id of zero or below falls back to the next non-empty message, or else the generic text.
     */
    public void setErrorMessageRes(int resId) {
        this.errorMessageRes = resId;
        this.showFailToast = true;
    }

    /**
     * Code 0 is success and 401 asks for re-login. Any other code, e.g. 500, becomes STATUS_ERROR.
     * It becomes STATUS_SERVER_ERROR carrying the text only when showServerMessage is on and "msg"
     * is non-empty. A missing "code" reads as 0, so it counts as success.
     */
    protected TaskResult parseResponse(JSONObject json) {
        int code = json.optInt("code");
        switch (code) {
            case 0:
                return TaskResult.ofStatus(TaskResult.STATUS_SUCCESS);
            case 401:
                return TaskResult.ofStatus(TaskResult.STATUS_LOGIN);
            default:
                break;
        }

        if (!showServerMessage) {
            return TaskResult.ofCode(TaskResult.STATUS_ERROR, code);
        }
        String message = json.optString("msg");
        if (TextUtils.isEmpty(message)) {
            return TaskResult.ofCode(TaskResult.STATUS_ERROR, code);
        }
        return TaskResult.ofCodeMessage(TaskResult.STATUS_SERVER_ERROR, code, message);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((TaskResult) result);
    }

    protected abstract TaskResult fetch(Object... params);

    /**
     * Offline requests never reach fetch and report STATUS_NO_NETWORK instead. The method is final
     * so subclasses can't skip this check.
     */
    protected final TaskResult request(Object... params) {
        TaskResult result;
        if (!NetworkUtil.isNetworkAvailable(context)) {
            result = TaskResult.ofStatus(TaskResult.STATUS_NO_NETWORK);
        } else {
            result = fetch(params);
        }
        return result;
    }

    /**
     * A login result opens the dialog even when toasts are off. Other results toast only when
     * toasts are enabled and both result and context are non-null. Success shows nothing.
     */
    protected void onResult(TaskResult result) {
        super.onPostExecute(result);
        if (result != null && result.status == TaskResult.STATUS_LOGIN) {
            showLoginDialog();
        } else {
            if (!toastEnabled || result == null || context == null) {
                return;
            }
            switch (result.status) {
                case TaskResult.STATUS_NO_NETWORK:
                    ToastUtil.showToast(context, "没有网络连接");
                    break;
                case TaskResult.STATUS_SERVER_ERROR:
                    if (showServerMessage && !TextUtils.isEmpty(result.message)) {
                        ToastUtil.showToast(context, result.message);
                    }
                    break;
                case TaskResult.STATUS_ERROR:
                    if (showFailToast) {
                        if (errorMessageRes > 0) {
                            ToastUtil.showToast(context, errorMessageRes);
                        } else if (!TextUtils.isEmpty(errorMessage)) {
                            ToastUtil.showToast(context, errorMessage);
                        } else {
                            ToastUtil.showToast(context, "请求失败");
                        }
                    }
                    break;
            }
        }
    }

    public void showLoginDialog() {
        // The static guard means several 401 responses arriving together still produce a single
        // dialog.
        if (!loginDialogShown) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_login_title)
                    .setMessage(R.string.dialog_login_content)
                    .setPositiveButton(R.string.dialog_login_btn, new LoginClickListener(this))
                    .setOnCancelListener(new LoginCancelListener(this))
                    .create().show();
            loginDialogShown = true;
        }
    }
}
