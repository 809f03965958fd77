/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which can't be had here:
 * a platform (WeChat, moments) whose sign-in answers from its db and whose shares are recorded.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * authorize() answers onComplete only when the db holds an account (put in with
 * PlatformDb.putToken/putUserId), else onError; share() records its params and answers onComplete.
 * Answers come on the calling thread.
 */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    /** What to share; the platforms' own ShareParams extend it. */
    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        public int shareType;
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private ShareParams lastShareParams;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * true: sign in through a web page rather than the client app. The stand-in has neither, so
     * both sign in the same way.
     */
    public void SSOSetting(boolean disabled) {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void authorize() {
        if (listener == null) {
            return;
        }
        if (!TextUtils.isEmpty(db.getToken())) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("token", db.getToken());
            res.put("userId", db.getUserId());
            listener.onComplete(this, ACTION_AUTHORIZING, res);
        } else {
            listener.onError(this, ACTION_AUTHORIZING, new Throwable(name + ": no account to authorize"));
        }
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** The params of the last share(), or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /** Forgets the authorised account. */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here. ShareSDK also clears the web sign-in cookies when it is
        // true.
        db.removeAccount();
    }
}
