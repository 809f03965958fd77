package com.valbelix.shine.type;

import org.json.JSONObject;

public class FeedItem {

    public int type;
    public UserInfo user;
    public ShineImage shine;
    public String message;
    public long createTime;
    public int last;

    public FeedItem(JSONObject jsonObject) {
        type  = jsonObject.optInt("type");

        JSONObject userObject = jsonObject.optJSONObject("user");
        if(userObject != null) {
            user = new UserInfo(userObject);
        }

        JSONObject shineObject = jsonObject.optJSONObject("shine");
        if(shineObject != null) {
            shine = new ShineImage(shineObject);
        }

        message = jsonObject.optString("message");
        createTime = jsonObject.optLong("create_time");
        last = jsonObject.optInt("last");
    }
}
