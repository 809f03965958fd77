/*
 * Stand-in for the ShareSDK sign-in and share service (cn.sharesdk), which can't be had here:
 * the WeChat moments platform's name and share params.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
