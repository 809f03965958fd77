package com.valbelix.shine.type;

import org.json.JSONObject;

public class Notice {

    public String title;
    public String content;
    public int type = 0;
    public String router;

    public Notice(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
        type = jsonObject.optInt("type", 0);
        router = jsonObject.optString("router");
    }

    public boolean isDisplayable() {
        switch(type) {
            case 0:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

}
