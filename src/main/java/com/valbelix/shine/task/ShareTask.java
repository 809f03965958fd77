/*
 * Fetches one share by its id and returns the "data.share" object wrapped as a ShareContent. When
 * the server sends a "msg" on failure, that text is toasted. Other failures toast the
 * shine_create_failed string, because setting an error resource also turns on failure toasts.
 */
package com.valbelix.shine.task;

import android.content.Context;

import com.valbelix.shine.R;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.type.ShareContent;

import org.json.JSONObject;

public class ShareTask extends BaseTask {
    String shareId;

    public ShareTask(Context context, String shareId) {
        super(context);
        this.shareId = shareId;
        setShowServerMessage(true);
        setErrorMessageRes(R.string.shine_create_failed);
    }

    @Override
    protected TaskResult fetch(Object... params) {
        return loadShare((Void[]) params);
    }

    /**
     * Any exception while requesting or parsing becomes STATUS_ERROR, so onResult always receives
     * a non-null result.
     */
    protected TaskResult loadShare(Void... params) {
        ShineApi api = new ShineApi(context);
        TaskResult result;
        try {
            JSONObject json = api.getShareInfo(shareId).getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                result = TaskResult.ofData(TaskResult.STATUS_SUCCESS, null, new ShareContent(json.getJSONObject("data").getJSONObject("share")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }
}
