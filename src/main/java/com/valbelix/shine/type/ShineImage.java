package com.valbelix.shine.type;

import org.json.JSONObject;

public class ShineImage {

    public String hash;
    public String imageUrl;

    public ShineImage(JSONObject jsonObject) {
        hash = jsonObject.optString("hash");
        imageUrl = jsonObject.optString("image_url");
    }
}
