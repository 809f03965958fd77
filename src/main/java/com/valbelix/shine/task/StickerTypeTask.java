/*
 * Downloads the sticker type list and caches the raw string under "sticker_type". The fetch time
 * in milliseconds is stored under "sticker_type_time" so readers can judge the cache's age. With
 * the default flags only the no-network case shows a toast, and a successful result carries no
 * data.
 */
package com.valbelix.shine.task;

import android.content.Context;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ShineApi;

import org.json.JSONObject;

public class StickerTypeTask extends BaseTask {

    public StickerTypeTask(Context context) {
        super(context);
    }

    @Override
    protected TaskResult fetch(Object... params) {
        return loadStickerTypes((Void[]) params);
    }

    protected TaskResult loadStickerTypes(Void... params) {
        TaskResult result;
        try {
            JSONObject json = new ShineApi(context).getStickerTypes().getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                String types = json.getJSONObject("data").getString("types");
                PrefHelper.getInstance(context).putString("sticker_type", types);
                PrefHelper.getInstance(context).putLong("sticker_type_time", System.currentTimeMillis());
                result = TaskResult.ofStatus(TaskResult.STATUS_SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }
}
