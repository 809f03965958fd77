/*
 * Loads the messages of one type and returns them as a List of FeedItem in the result's data. Both
 * the no-network toast and server-message toasts are enabled.
 */
package com.valbelix.shine.task;

import android.content.Context;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ShineApi;
import com.valbelix.shine.type.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListTask extends BaseTask {
    private int messageType;

    public MessageListTask(Context context, int type) {
        super(context);
        messageType = type;
        setToastEnabled(true);
        setShowServerMessage(true);
    }

    @Override
    protected TaskResult fetch(Object... params) {
        return loadMessages((Void[]) params);
    }

    protected TaskResult loadMessages(Void... params) {
        ShineApi api = new ShineApi(context);
        TaskResult result;
        try {
            JSONObject json = api.getMessages(messageType).getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                // A missing "data" or "list" key throws, and the catch turns that into
                // STATUS_ERROR. Array entries that are not JSON objects are skipped, so the list
                // can be shorter than the array.
                JSONArray msgArray = json.getJSONObject("data").getJSONArray("list");
                int count = msgArray.length();
                List<FeedItem> messages = new ArrayList<FeedItem>(count);
                JSONObject messageJson;
                for (int i = 0; i < count; i++) {
                    messageJson = msgArray.optJSONObject(i);
                    if (messageJson != null) {
                        messages.add(new FeedItem(messageJson));
                    }
                }
                // A type of zero or less resets the stored unread count, the same "msg_unread_num"
                // key that UnreadCountTask writes.
                if (messageType <= 0) {
                    PrefHelper.getInstance(context).putInt("msg_unread_num", 0);
                }
                result = TaskResult.ofData(TaskResult.STATUS_SUCCESS, null, messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }
}
