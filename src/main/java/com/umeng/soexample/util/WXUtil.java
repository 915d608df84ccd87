package com.umeng.soexample.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信开放 SDK 调用
 */
public class WXUtil {

    /**
     * 打开微信小程序
     *
     * @param appId           应用在微信开放平台的 appid
     * @param path            小程序页面路径
     * @param userName        小程序原始id
     * @param miniprogramType 0: 正式版, 1: 开发版, 2: 体验版
     */
    public static boolean launchMini(Context context, String appId, String path, String userName, int miniprogramType) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = miniprogramType;
        return api.sendReq(req);
    }
}
