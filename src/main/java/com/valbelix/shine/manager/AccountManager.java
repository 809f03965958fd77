package com.valbelix.shine.manager;

import android.content.Context;
import android.text.TextUtils;

import com.valbelix.lib.pref.PrefHelper;
import com.valbelix.shine.type.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account (user profile and server token), kept in the preferences so it survives a
 * restart.
 */
public class AccountManager {
    private static final String KEY_USER = "account_user";
    private static final String KEY_TOKEN = "account_token";

    private static AccountManager instance;

    private final Context context;

    private AccountManager(Context context) {
        this.context = context;
    }

    /**
     * One instance per application; a new application (as between test runs) gets a new one.
     */
    public static synchronized AccountManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AccountManager(app);
        }
        return instance;
    }

    /** Stores the user as its JSON text; null clears it. */
    public void setUser(UserInfo user) {
        PrefHelper.getInstance(context).putString(KEY_USER, user == null ? null : user.toJson());
    }

    /** The stored user, or null when none is stored or it can't be read. */
    public UserInfo getUser() {
        String text = PrefHelper.getInstance(context).getString(KEY_USER, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new UserInfo(new JSONObject(text));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Stores the server token; null clears it. */
    public void setToken(String token) {
        PrefHelper.getInstance(context).putString(KEY_TOKEN, token);
    }

    public String getToken() {
        return PrefHelper.getInstance(context).getString(KEY_TOKEN, null);
    }

    /** True while a token is stored. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }
}
