package com.valbelix.shine.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A sticker type: one tab of the sticker screen.
 */
public class StickerPage implements Parcelable {

    public int id;
    public String name;

    public StickerPage() {
    }

    public StickerPage(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** In the order StickerPageCreator reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator CREATOR = new StickerPageCreator();
}
