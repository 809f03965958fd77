package com.valbelix.shine.type;

import java.util.HashMap;

public class PlatformConfig {

    HashMap params = new HashMap();
    public PlatformConfig( int id, String appId, String appSecret) {
        params.put("Id", String.valueOf(id));
        params.put("SortId", String.valueOf(id)); // 同Id
        params.put("AppId", appId); // 应用AppId
        params.put("AppSecret", appSecret);  // 应用AppSecret
        params.put("RedirectUrl", "http://www.sharesdk.cn"); // 应用的重定向地址
        params.put("ShareByAppClient", "true"); // 开启客户端分享标志
        params.put("BypassApproval", "false"); // 不绕过审核
        params.put("Enable", "true"); // 启用SDK实例
    }

    public HashMap getParams() {
        return params;
    }
}
