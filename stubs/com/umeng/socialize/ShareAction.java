/*
 * Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which no registry here serves.
 * It hands shares to Android's own share sheet; there is no platform app or account here to sign in with.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.MediaObject;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the text, or each medium's title and URL, to Android's share sheet (ACTION_SEND); images that hold a bitmap
 * go along as PNG files through the FileProvider that PlatformConfig keeps (ACTION_SEND_MULTIPLE for several).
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
        ArrayList<Uri> images = new ArrayList<>();
        try {
            for (MediaObject media : medias) {
                lines.add(media.getTitle());
                lines.add(media.getUrl());
                if (media instanceof UMImage && ((UMImage) media).getBitmap() != null) {
                    images.add(writePng(((UMImage) media).getBitmap(), images.size()));
                }
            }
        } catch (IOException e) {
            listener.onError(platform, e);
            return;
        }
        lines.removeIf(TextUtils::isEmpty);
        Intent send = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                .setType(images.isEmpty() ? "text/plain" : "image/png")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        if (images.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else if (images.size() > 1) {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        if (!images.isEmpty()) {
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(Intent.createChooser(send, platform.name()));
            // onResult is called as soon as the chooser starts, whether or not anything is sent.
            // The Umeng SDK reports a result only after the target platform answers.
            listener.onResult(platform);
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
        }
    }

    private Uri writePng(Bitmap bitmap, int index) throws IOException {
        File file = new File(activity.getExternalFilesDir(null), "share" + index + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return FileProvider.getUriForFile(activity, PlatformConfig.getFileProvider(), file);
    }
}
