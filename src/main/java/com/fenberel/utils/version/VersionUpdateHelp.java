/*
 * forceUpdate queues the version request. A higher versionCode opens a dialog that cannot be
 * cancelled, and its button runs download on a new thread. A finished download goes to
 * FileUtils.install on the main thread; a failed one logs, shows a message and re-enables the
 * button for another try.
 */
package com.fenberel.utils.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.fenberel.utils.FileUtils;
import com.fenberel.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import message.MessageBar;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 强制更新: 版本接口给出更高的版本编号时, 下载 APK 并打开安装
 */
public class VersionUpdateHelp {

    private static final String TAG = "VersionUpdateHelp";

    public static void forceUpdate(Activity activity, String apiUrl, long versionCode, String appName) {
        ApiService.getService(VersionService.class).getVersion(apiUrl).enqueue(new Callback<VersionService.VersionInfo>() {
            @Override
            public void onResponse(Call<VersionService.VersionInfo> call, Response<VersionService.VersionInfo> response) {
                VersionService.VersionInfo info = response.body();
                // A missing body (as with a non-2xx response) or an equal or lower code ends here.
                // With the app at 1, a server code of 2 shows the dialog and a code of 1 does
                // nothing.
                if (info == null || info.versionCode <= versionCode) return;
                activity.runOnUiThread(() -> showUpdateDialog(activity, info, appName));
            }

            @Override
            public void onFailure(Call<VersionService.VersionInfo> call, Throwable t) {
                Logger.e(TAG, "版本检查失败: " + t);
            }
        });
    }

    private static void showUpdateDialog(Activity activity, VersionService.VersionInfo info, String appName) {
        // The response may arrive after the activity started finishing, when adding a dialog
        // window can fail.
        if (activity.isFinishing()) return;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.versionName)
                .setMessage(info.content)
                .setCancelable(false)
                .setPositiveButton("立即更新", null)
                .show();
        // 强制更新: 点击后弹窗不关闭, 下载失败可重试
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton only returns the button after show(). A listener set here replaces the one
        // that would dismiss the dialog.
        update.setOnClickListener(v -> {
            // Disabling the button keeps a second click from starting a parallel download into the
            // same file.
            update.setEnabled(false);
            update.setText("正在下载...");
            download(activity, info, appName, update);
        });
    }

    private static void download(Activity activity, VersionService.VersionInfo info, String appName, Button update) {
        // Example: appName "App" and versionName "1.0.1" give App_1.0.1.apk in the app's external
        // Downloads folder. An older file of that name is overwritten.
        File apk = FileUtils.createFile(activity, Environment.DIRECTORY_DOWNLOADS, appName + "_" + info.versionName + ".apk");
        new Thread(() -> {
            try {
                ResponseBody body = ApiService.getService(VersionService.class).downloadFile(info.downloadUrl).execute().body();
                if (body == null) throw new IllegalStateException("empty body");
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    FileUtils.copy(in, out);
                }
                activity.runOnUiThread(() -> FileUtils.install(activity, apk));
            } catch (Exception e) {
                Logger.e(TAG, "下载失败: " + e);
                MessageBar.make(activity.getWindow().getDecorView(), "新版本下载失败", 0).show();
                activity.runOnUiThread(() -> {
                    update.setEnabled(true);
                    update.setText("立即更新");
                });
            }
        }).start();
    }
}
