package com.valbelix.shine.type;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerPageCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readStickerPage(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newStickerPageArray(size);
    }

    public StickerPage readStickerPage(Parcel source) {
        StickerPage stickerPage = new StickerPage();
        stickerPage.id = source.readInt();
        stickerPage.name = source.readString();
        return stickerPage;
    }

    public StickerPage[] newStickerPageArray(int size) {
        return new StickerPage[size];
    }
}
