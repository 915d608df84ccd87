/*
 * Static helpers for files in app storage and the gallery. fileName makes the timestamped names
 * that both gallery paths use, and createFile and install serve the update download.
 * saveImgFromNet streams a remote image through copy on its own thread and reports the outcome
 * with MessageBar.
 */
package com.fenberel.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import message.MessageBar;

/**
 * 文件工具: 创建文件, 安装 APK, 保存网络图片到相册
 */
public class FileUtils {

    /**
     * An existing but empty file counts as absent.
     */
    public static boolean hasFile(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    public static boolean hasFile(String path) {
        return !TextUtils.isEmpty(path) && hasFile(new File(path));
    }

    /**
     * @param prefix 文件名前缀, 可为 null
     * @param suffix 扩展名, 如 ".jpeg"
     */
    public static String fileName(String prefix, String suffix) {
        // fileName("IMG_", ".jpeg") gives "IMG_" + current millis + ".jpeg", so calls in the same
        // millisecond produce the same name.
        return (prefix == null ? "" : prefix) + System.currentTimeMillis() + suffix;
    }

    /**
     * 在应用的外部文件目录下创建文件, 如 Download、DCIM、Movies
     *
     * @param type Environment.DIRECTORY_*
     */
    public static File createFile(Context context, String type, String name) {
        File dir = context.getExternalFilesDir(type);
        // If external storage is unavailable, dir is null, and new File(null, name) becomes a path
        // relative to the process's working directory.
        if (dir != null && !dir.exists()) dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * 在相册中创建一张图片, 供相机写入 (Android 10 及以上)
     */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName(null, ".jpeg"));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Returns the content Uri of the new, still empty row for the camera to write into.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 打开系统安装界面
     */
    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(apk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 下载网络图片并保存到相册: Android 10 及以上写入 MediaStore, 以下写入公共图片目录并通知媒体扫描
     */
    public static void saveImgFromNet(Activity activity, String imgUrl) {
        // Network access runs off the main thread. MessageBar posts its toast to the main looper,
        // so it can be called from here.
        new Thread(() -> {
            String name = fileName("IMG_", ".jpeg");
            try (InputStream in = new URL(imgUrl).openStream()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                        copy(in, out);
                    }
                } else {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    dir.mkdirs();
                    File file = new File(dir, name);
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(in, out);
                    }
                    // The scan broadcast makes the gallery index the new file.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
                MessageBar.make(activity.getWindow().getDecorView(), "图片已保存到相册", 0).show();
            } catch (Exception e) {
                Logger.e("FileUtils", "saveImgFromNet: " + e);
                MessageBar.make(activity.getWindow().getDecorView(), "图片保存失败", 0).show();
            }
        }).start();
    }

    /**
     * Copies until read returns -1, writing only the bytes read: a 10000-byte stream goes out as
     * 8192 then 1808. Neither stream is flushed or closed here; callers close both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8 * 1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }
}
