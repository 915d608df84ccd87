/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WXWORK, QQ, QZONE, SINA, BYTEDANCE, HONOR, ALIPAY, DINGTALK, YIXIN,
    TWITTER, KAKAO, PINTEREST, VKONTAKTE, DROPBOX;

    /**
     * @return the platform of that name, or null for a name it does not know
     */
    public static SHARE_MEDIA convertToEmun(String name) {
        for (SHARE_MEDIA media : values()) {
            if (media.name().equals(name)) return media;
        }
        return null;
    }
}
