/*
 * Entry activity that shows the privacy dialog on first run, and otherwise initialises the SDKs
 * and carries on as if the policy were already agreed. The page it opens is the url extra of the
 * launching intent, or the home_url string when that extra is missing, so a notification tap lands
 * on its own page.
 */
package com.fenberel.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

/**
 * 应用入口, 也是通知点击后打开的页面
 */
public class MainActivity extends BaseWebView {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        createNotificationChannel2();
        // The flag defaults to true, so a fresh install always asks first. The test helper stores
        // false to start past the dialog.
        if (prefs.getBoolean("showUMengPolicy", true)) {
            showPolicyDialog(false, true);
        } else {
            initSdks();
            onPolicyAgreed(false, true);
        }
    }

    /**
     * 通知携带的 url 优先, 否则打开主页
     */
    @Override
    String getHomeUrl() {
        String url = getIntent().getStringExtra("url");
        return TextUtils.isEmpty(url) ? getString(R.string.home_url) : url;
    }

    /**
     * BaseWebView 的字段初始化时就会调用, 此时子类尚未构造, 只能返回常量
     */
    @Override
    boolean shouldConfirmExit() {
        return false;
    }

    @Override
    WebChromeClient getChromeClient() {
        return null;
    }

    @Override
    WebViewClient getWebViewClient() {
        return null;
    }
}
