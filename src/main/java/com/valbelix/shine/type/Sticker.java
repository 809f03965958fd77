package com.valbelix.shine.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Sticker implements Parcelable {

    public String url;
    public String alt;
    public String thumbUrl;
    public int position = 0;
    public boolean selected = false;

    public Sticker() {
    }

    public Sticker(JSONObject jsonObject) {
        url = jsonObject.optString("url");
        alt = jsonObject.optString("alt");
        thumbUrl = jsonObject.optString("thumb_url");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(alt);
        dest.writeString(thumbUrl);
    }

    public static final Parcelable.Creator CREATOR = new StickerCreator();

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("alt", alt);
            json.put("thumb_url", thumbUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && ((Sticker) o).url.equals(url);
    }
}
