/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize.media;

public class UMWeb extends MediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
