package com.valbelix.shine.type;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readSticker(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStickerArray(size);
    }

    public Sticker readSticker(Parcel source) {
        Sticker sticker = new Sticker();
        sticker.url = source.readString();
        sticker.alt = source.readString();
        sticker.thumbUrl = source.readString();
        return sticker;
    }

    public Sticker[] newStickerArray(int size) {
        return new Sticker[size];
    }
    
}
