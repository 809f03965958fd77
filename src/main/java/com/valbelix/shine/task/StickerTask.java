/*
 * Downloads the stickers of one type and caches the raw "data.stickers" string in preferences
 * under "sticker_" plus the type id, e.g. "sticker_3". A successful result carries no data.
 */
package com.valbelix.shine.task;

import android.content.Context;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.ShineApi;

import org.json.JSONObject;

public class StickerTask extends BaseTask {

    public StickerTask(Context context) {
        super(context);
    }

    @Override
    protected TaskResult fetch(Object... params) {
        return loadStickers((Integer[]) params);
    }

    protected TaskResult loadStickers(Integer... params) {
        TaskResult result;
        try {
            // The first parameter must be an Integer. With none, the index exception is caught and
            // reported as STATUS_ERROR.
            int typeId = params[0];
            JSONObject json = new ShineApi(context).getStickers(typeId).getJson();
            result = parseResponse(json);
            if (result.status == TaskResult.STATUS_SUCCESS) {
                String stickers = json.getJSONObject("data").getString("stickers");
                PrefHelper.getInstance(context).putString("sticker_" + typeId, stickers);
                result = TaskResult.ofStatus(TaskResult.STATUS_SUCCESS);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = TaskResult.ofStatus(TaskResult.STATUS_ERROR);
        }
        return result;
    }
}
