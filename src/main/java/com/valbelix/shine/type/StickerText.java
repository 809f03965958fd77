package com.valbelix.shine.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text sticker's text, colour and orientation, handed between the editor and the text screen.
 */
public class StickerText implements Parcelable {

    public int id;
    public String text;
    public boolean selected;
    public int color;
    public String colorName;
    public boolean flipped;

    public StickerText() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** In the order StickerTextCreator reads. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(color);
        dest.writeString(colorName);
        dest.writeInt(flipped ? 1 : 0);
    }

    public static final Parcelable.Creator CREATOR = new StickerTextCreator();
}
