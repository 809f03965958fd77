package com.valbelix.shine.manager;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.valbelix.shine.R;
import com.valbelix.shine.type.PlatformConfig;

/**
 * Sets up the share service with the WeChat platforms and clears its WeChat account on logout.
 */
public class ShareManager {

    private static ShareManager instance;

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Registers Wechat (id 1) and WechatMoments (id 2) with the app id and secret from the string
     * resources.
     */
    public void init(Context context) {
        String appId = context.getString(R.string.wechat_app_id);
        String appSecret = context.getString(R.string.wechat_app_secret);
        ShareSDK.initSDK(context);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, new PlatformConfig(1, appId, appSecret).getParams());
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, new PlatformConfig(2, appId, appSecret).getParams());
    }

    /**
     * Removes the authorised WeChat account, so the next login authorises again.
     */
    public void reset() {
        ShareSDK.getPlatform(Wechat.NAME).removeAccount(true);
    }
}
