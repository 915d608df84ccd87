/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each platform's keys as they are given.
 */
public class PlatformConfig {

    private static final Map<String, String[]> configs = new HashMap<>();

    private static void keep(String platform, String... values) {
        configs.put(platform, values);
    }

    public static void setFileProvider(String authority) {
        keep("FILE_PROVIDER", authority);
    }

    static String getFileProvider() {
        return configs.get("FILE_PROVIDER")[0];
    }

    public static void setWeixin(String appId, String appSecret) {
        keep("WEIXIN", appId, appSecret);
    }

    public static void setWXWork(String appId, String appSecret, String agentId, String schema) {
        keep("WXWORK", appId, appSecret, agentId, schema);
    }

    public static void setQQZone(String appId, String appKey) {
        keep("QQ", appId, appKey);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        keep("SINA", appKey, appSecret, redirectUrl);
    }

    public static void setBytedance(String appId, String clientKey, String appKey, String fileProvider) {
        keep("BYTEDANCE", appId, clientKey, appKey, fileProvider);
    }

    public static void setHonor(String appId, String appKey) {
        keep("HONOR", appId, appKey);
    }

    public static void setHonorRedirectUrl(String redirectUrl) {
        keep("HONOR_REDIRECT", redirectUrl);
    }

    public static void setAlipay(String appId) {
        keep("ALIPAY", appId);
    }

    public static void setDing(String appId) {
        keep("DINGTALK", appId);
    }

    public static void setYixin(String appId) {
        keep("YIXIN", appId);
    }

    public static void setTwitter(String appKey, String appSecret) {
        keep("TWITTER", appKey, appSecret);
    }

    public static void setKakao(String appId) {
        keep("KAKAO", appId);
    }

    public static void setPinterest(String appId) {
        keep("PINTEREST", appId);
    }

    public static void setVKontakte(String appId, String appSecret) {
        keep("VKONTAKTE", appId, appSecret);
    }

    public static void setDropbox(String appKey, String appSecret) {
        keep("DROPBOX", appKey, appSecret);
    }
}
