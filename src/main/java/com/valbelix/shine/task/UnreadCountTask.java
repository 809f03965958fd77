/*
 * Polls the unread message count, stores it under "msg_unread_num" and broadcasts a refresh only
 * when the count is above zero. Toasts are off, so failures stay silent, but a 401 still opens the
 * login dialog.
 */
package com.valbelix.shine.task;

import android.content.Context;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.util.BroadcastHelper;

import org.json.JSONObject;

public class UnreadCountTask extends BaseTask {

    public UnreadCountTask(Context context) {
        super(context);
        setToastEnabled(false);
    }

    @Override
    protected TaskResult fetch(Object... params) {
        return loadUnreadCount((Void[]) params);
    }

    protected TaskResult loadUnreadCount(Void... params) {
        ShineApi api = new ShineApi(context);
        TaskResult result;
        try {
            JSONObject json = api.getUnreadMessages().getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                int unreadCount = json.getJSONObject("data").getInt("unread_num");
                PrefHelper.getInstance(context).putInt("msg_unread_num", unreadCount);
                // A count of 0 is reported as STATUS_ERROR rather than success, so no refresh is
                // broadcast. The stored value is still updated to 0.
                if (unreadCount > 0) {
                    result = TaskResult.ofStatus(TaskResult.STATUS_SUCCESS);
                } else {
                    result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }

    @Override
    protected void onResult(TaskResult result) {
        // The base handling runs first, so the login dialog logic still applies before the
        // broadcast check.
        super.onResult(result);
        if (result.status == TaskResult.STATUS_SUCCESS) {
            BroadcastHelper.sendRefreshBroadcast(context);
        }
    }
}
