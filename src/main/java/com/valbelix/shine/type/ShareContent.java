package com.valbelix.shine.type;

import org.json.JSONObject;

public class ShareContent {

    public String url;
    public String title;
    public String imageUrl;
    public String desc;

    public ShareContent(JSONObject jsonObject) {
        url = jsonObject.optString("url");
        title = jsonObject.optString("title");
        imageUrl = jsonObject.optString("image_url");
        desc = jsonObject.optString("desc");
    }
}
