/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.Map;

public class UMShareAPI {

    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    // UMConfigure.init (Umeng common) looks this field up to tell a share SDK of 7.1.0 or later; without it, it warns.
    private static boolean isZyb;

    private static UMShareAPI instance;
    private static Map<String, String> platformInfo;
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * Gives the stand-in a signed-in user's info; only a test calls this. null: no account.
     */
    public static void setPlatformInfo(Map<String, String> info) {
        platformInfo = info;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /** No platform app hands a result back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        synchronized (UMShareAPI.class) {
            instance = null;
        }
    }

    /** There is no stored grant here, so removing it always succeeds. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, Collections.emptyMap());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (platform != null && platformInfo != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, platformInfo);
        } else {
            listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("没有可登录的" + platform + "客户端"));
        }
    }
}
