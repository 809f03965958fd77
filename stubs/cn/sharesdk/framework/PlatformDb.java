/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which can't be had here:
 * the authorised account of a platform, kept in memory.
 */
package cn.sharesdk.framework;

/**
 * Token and user id of the authorised account; empty until put in.
 */
public class PlatformDb {

    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void putToken(String token) {
        this.token = token;
    }

    public void putUserId(String userId) {
        this.userId = userId;
    }

    public void removeAccount() {
        token = null;
        userId = null;
    }
}
