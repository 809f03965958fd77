package com.valbelix.shine.type;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerGroup {

    public String className;
    public List files;

    public StickerGroup() {
    }

    public StickerGroup(JSONObject jsonObject) {
        className = jsonObject.optString("className");
        JSONArray array = jsonObject.optJSONArray("files");
        if (null != array) {
            int length = array.length();
            files = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (null != obj) {
                    files.add(new Sticker(obj));
                }
            }
        }
    }
}
