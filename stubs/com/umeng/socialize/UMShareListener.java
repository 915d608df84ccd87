/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
