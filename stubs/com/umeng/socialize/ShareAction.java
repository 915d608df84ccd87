/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the text, or each medium's title and URL, to Android's share sheet (ACTION_SEND).
 */
public class ShareAction {

    private final Activity activity;
    private final List<MediaObject> medias = new ArrayList<>();
    private SHARE_MEDIA platform;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(MediaObject media) {
        medias.add(media);
        return this;
    }

    public ShareAction withMedias(MediaObject... medias) {
        Collections.addAll(this.medias, medias);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        if (platform == null) {
            listener.onError(null, new IllegalArgumentException("未知的分享平台"));
            return;
        }
        List<String> lines = new ArrayList<>();
        lines.add(text);
        for (MediaObject media : medias) {
            lines.add(media.getTitle());
            lines.add(media.getUrl());
        }
        lines.removeIf(TextUtils::isEmpty);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        try {
            activity.startActivity(Intent.createChooser(send, platform.name()));
            listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }
}
