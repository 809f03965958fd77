package com.valbelix.shine.type;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public long uid;
    public String nickname;
    public String headImgUrl;
    public int sex;
    public String province;
    public String city;
    public String country;

    public UserInfo(JSONObject jsonObject) {
        uid = jsonObject.optLong("uid");
        nickname = jsonObject.optString("nickname");
        headImgUrl = jsonObject.optString("headimgurl");
        sex = jsonObject.optInt("sex");
        province = jsonObject.optString("province");
        city = jsonObject.optString("city");
        country = jsonObject.optString("country");
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", uid);
            obj.put("nickname", nickname);
            obj.put("headimgurl", headImgUrl);
            obj.put("sex", sex);
            obj.put("province", province);
            obj.put("city", city);
            obj.put("country", country);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
