/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which can't be had here:
 * the WeChat (friends) platform's name and share params.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
