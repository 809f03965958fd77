package com.valbelix.shine.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.type.Sticker;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture stickers used last, most recent first, kept in the preferences as a JSON array.
 */
public class RecentStickerManager {
    private static final String KEY_RECENT = "recent_stickers";
    /** How many stickers the recent group holds. */
    private static final int MAX_COUNT = 8;

    private static RecentStickerManager instance;

    private final Context context;

    private RecentStickerManager(Context context) {
        this.context = context;
    }

    public static synchronized RecentStickerManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new RecentStickerManager(app);
        }
        return instance;
    }

    /**
     * Puts the sticker first; an earlier entry with its url is dropped, and the oldest beyond the
     * cap fall off.
     */
    public synchronized void addSticker(Sticker sticker) {
        List stickers = getRecentStickers();
        stickers.remove(sticker);
        stickers.add(0, sticker);
        while (stickers.size() > MAX_COUNT) {
            stickers.remove(stickers.size() - 1);
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < stickers.size(); i++) {
            array.put(((Sticker) stickers.get(i)).toJson());
        }
        PrefHelper.getInstance(context).putString(KEY_RECENT, array.toString());
    }

    /** The recent stickers, most recent first; empty when none are stored. */
    public List getRecentStickers() {
        List stickers = new ArrayList();
        String text = PrefHelper.getInstance(context).getString(KEY_RECENT, null);
        if (TextUtils.isEmpty(text)) {
            return stickers;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                stickers.add(new Sticker(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickers;
    }
}
