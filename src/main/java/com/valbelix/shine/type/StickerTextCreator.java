package com.valbelix.shine.type;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerTextCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readStickerText(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStickerTextArray(size);
    }

    public StickerText readStickerText(Parcel source) {
        StickerText stickerText = new StickerText();
        stickerText.id = source.readInt();
        stickerText.text = source.readString();
        stickerText.selected = source.readInt() == 1;
        stickerText.color = source.readInt();
        stickerText.colorName = source.readString();
        stickerText.flipped = source.readInt() == 1;
        return stickerText;
    }

    public StickerText[] newStickerTextArray(int size) {
        return new StickerText[size];
    }
}
