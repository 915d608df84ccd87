/*
 * Hosts a web app in a WebView and gives its pages a JavaScript bridge named android for native
 * login, sharing, QR scanning, image saving and version data. Results go back to the page by
 * calling a named page function with one string argument. Subclasses supply the home URL and
 * optional clients. onCreate loads prefs and package data; onPolicyAgreed, reached from the
 * privacy dialog's agree button, then runs configureActivity, which builds the WebView and loads
 * the home page. URL interception sends payment, map, dial and APK links to native handlers, while
 * file inputs, geolocation and downloads go through PermissionX requests and activity-result
 * launchers that answer stored WebView callbacks.
 */
package com.fenberel.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.fenberel.utils.CorrectInput;
import com.fenberel.utils.FileUtils;
import com.fenberel.utils.Logger;
import com.fenberel.utils.decodeimg.QRCodeDecoderThread;
import com.fenberel.utils.version.ApiService;
import com.fenberel.utils.version.VersionService;
import com.fenberel.utils.version.VersionUpdateHelp;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMQQMini;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.soexample.policy.UMengPolicyDialog;
import com.umeng.soexample.util.APUtil;
import com.umeng.soexample.util.WXUtil;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.decode.DecodeImgCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import message.MessageBar;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Abstract base activity: subclasses implement four hooks. The layout needs views with the ids
 * webView and progressBar, and also wxpay once a payment URL is intercepted, because
 * configureActivity and initWxPayWebView look them up by id.
 */
public abstract class BaseWebView extends AppCompatActivity {

    protected static final String LOG_TAG = "TAG_X5WebView";
    /**
     * Alias of this for lambdas and anonymous classes, where this would mean the inner object; it
     * is also the object registered as the android JavaScript interface.
     */
    protected final BaseWebView self = this;
    /**
     * Assigned in onCreate from the private app_sp file; agreeing to the policy dialog writes
     * showUMengPolicy false into it.
     */
    protected SharedPreferences prefs;
    /**
     * Second WebView, created by initWxPayWebView the first time a payment URL is intercepted; it
     * stays null until then.
     */
    protected WebView wxPayView;
    protected WebView webView;
    /**
     * True between onResume and onPause; sendShareResult only reports a share while this is set.
     */
    private boolean resumed;
    /**
     * Starts true and is cleared by the first progress update above 40, so the progress bar
     * appears only during the first page load of the activity.
     */
    private boolean pageLoading = true;
    /**
     * Origin and callback of the pending geolocation prompt, kept so the permission result and the
     * settings screen can answer it later.
     */
    private String geoOrigin = "";
    private final boolean nativeShare = true;
    /**
     * Set when a share starts and cleared in onRestart or onResume; onRestart uses it to infer
     * that the user came back from the share target.
     */
    private boolean sharing;
    /**
     * Mode from the last saoYiSao call, read when the scanner returns; a second call before that
     * replaces it.
     */
    private boolean scanMode = false;
    /**
     * True for two seconds after the first back press of the double-press exit.
     */
    private boolean exitPending = false;
    /**
     * Starts as the inverse of shouldConfirmExit and is later set by the page through canGoBack;
     * when false, back skips WebView history and goes to the double-press exit.
     */
    private boolean webCanGoBack = !shouldConfirmExit();

    private final boolean fullscreenMode = false;
    private final boolean showActionBar = true;
    private final boolean allowZoom = true;

    /**
     * Null until loadPackageInfo succeeds; the version fields below then hold the installed
     * values, otherwise they keep these defaults.
     */
    protected PackageInfo packageInfo;
    protected long versionCode = 1;
    protected String versionName = "1.0.0";
    protected String appName = "";

    /**
     * Pending answers for a page file input. onShowFileChooser stores the array form; each result
     * handler answers whichever form is set and clears it, so later results find nothing pending.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * Output target of the last camera capture; onImageChooserResult uses it, or cameraImageFile
     * below API 29, when the camera returns no data Uri.
     */
    private Uri cameraImageUri;
    private File cameraImageFile;
    /**
     * Output file of the last video capture, made by createVideoFile and used when the recorder
     * returns no Uri.
     */
    private File videoFile;

    private GeolocationPermissions.Callback geoCallback;
    private ProgressBar progressBar;

    /**
     * The launchers are field initialisers because registerForActivityResult has to be called
     * before the activity reaches STARTED; each sends its result to the matching on...Result
     * handler.
     */
    private final ActivityResultLauncher<Intent> audioLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAudioRecordResult
    );

    private final ActivityResultLauncher<Intent> videoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onVideoCaptureResult
    );

    private final ActivityResultLauncher<Intent> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onGalleryResult
    );

    private final ActivityResultLauncher<Intent> imageLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onImageChooserResult
    );

    private final ActivityResultLauncher<Intent> qrLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onQrScanResult
    );

    private final ActivityResultLauncher<Intent> locationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onGeoSettingsResult
    );

    /**
     * Used unless getWebViewClient returns non-null. Every return in this method is true, so the
     * WebView never navigates by itself: pages only load through the explicit loadUrl calls here,
     * each preceded by exposeBridgeFor.
     */
    private final WebViewClient defaultWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.e(LOG_TAG, "shouldOverrideUrlLoading String: " + url);
            // These two schemes are parsed as intent URIs. The component is cleared and BROWSABLE
            // added, so only activities that accept browser links can be chosen. The link is
            // consumed even when no app resolves; a parse failure falls through to the checks
            // below.
            if (url.startsWith("tbopen://") || url.startsWith("mqqwpa://")) {
                Intent intent;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The WeChat OAuth authorize page is replaced by the native login flow, whose outcome
            // reaches the page through loginResult.
            if (url.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize")) {
                startOauthLogin(SHARE_MEDIA.WEIXIN);
                return true;
            }
            // Links whose extension, as MimeTypeMap reads it from the URL, is apk and whose scheme
            // is http or https in any case are downloaded natively instead of shown.
            if (MimeTypeMap.getFileExtensionFromUrl(url).equalsIgnoreCase("apk") &&
                    (url.toLowerCase().startsWith("http://") ||
                            url.toLowerCase().startsWith("https://"))) {
                // 下载APK
                downloadWithPermission(url);
                return true;
            }
            if (url.contains("api.map.baidu.com/direction")) {
                Uri uri = Uri.parse(url);
                Intent intent;
                try {
                    // appName feeds the src parameter, so package data is reloaded if onCreate's
                    // lookup left packageInfo null.
                    if (packageInfo == null) {
                        loadPackageInfo();
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append("intent://map/direction");
                    builder.append("?origin=" + uri.getQueryParameter("origin"));
                    builder.append("&destination=" + uri.getQueryParameter("destination"));
                    builder.append("&mode=" + uri.getQueryParameter("mode"));
                    builder.append("&region=" + uri.getQueryParameter("region"));
                    builder.append("&src=" + getPackageName() + "|" + appName);
                    builder.append("#Intent");
                    builder.append(";scheme=bdapp");
                    builder.append(";package=com.baidu.BaiduMap");
                    builder.append(";end");

                    intent = Intent.parseUri(builder.toString(), 0);
                    startActivity(intent); // 启动调用
                } catch (Exception e) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent); // 启动调用
                }
                return true;
            }
            // Marker links become a driving route with empty origin and region; the destination is
            // latlng:<location>|name:<content> from the link's parameters. Failure falls back to
            // opening the original URL, as in the route branch.
            if (url.contains("api.map.baidu.com/marker")) {
                Uri uri = Uri.parse(url);
                Intent intent;
                try {
                    if (packageInfo == null) {
                        loadPackageInfo();
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append("intent://map/direction");
                    builder.append("?origin=");
                    builder.append("&destination=latlng:" + uri.getQueryParameter("location")
                            + "|name:" + uri.getQueryParameter("content"));
                    builder.append("&mode=driving");
                    builder.append("&region=");
                    builder.append("&src=" + getPackageName() + "|" + appName);
                    builder.append("#Intent");
                    builder.append(";scheme=bdapp");
                    builder.append(";package=com.baidu.BaiduMap");
                    builder.append(";end");

                    intent = Intent.parseUri(builder.toString(), 0);
                    startActivity(intent); // 启动调用
                } catch (Exception e) {
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent); // 启动调用
                }
                return true;
            }
            // tel: links open the dialer with the number filled in; ACTION_DIAL does not place the
            // call itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Payment pages go to the separate wxPayView with the home URL as Referer; the view is
            // made on first use, and its own client handles the redirects that follow.
            if (url.contains("://wx.tenpay.com") || url.contains("weixin://wap/pay") || url.contains("://weixin/wap/pay")) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", getHomeUrl());
                if (wxPayView == null) {
                    initWxPayWebView();
                }
                exposeBridgeFor(wxPayView, url);
                wxPayView.loadUrl(url, headers);
                return true;
            }
            // APUtil first gets the chance to take the URL as a payment. When it returns false the
            // URL loads here normally; when it takes it, the callback later acts only if both the
            // return URL and the result code are non-empty, and it switches to the UI thread
            // before touching the view.
            if (url.startsWith("http") || url.startsWith("https")) {
                if (!APUtil.payInterceptorWithUrl(self, url, true,
                        payResult -> {
                            String returnUrl = payResult.getReturnUrl();
                            String resultCode = payResult.getResultCode();
                            Logger.i(LOG_TAG, "支付宝-支付结果: " + resultCode + " , " + returnUrl);
                            if (!TextUtils.isEmpty(returnUrl) && !TextUtils.isEmpty(resultCode)) {
                                self.runOnUiThread(() -> {
                                    // Code 9000 loads the return URL in the same view; the other
                                    // listed codes only show their message, and any unlisted code
                                    // does nothing.
                                    if (TextUtils.equals("9000", resultCode)) {
                                        exposeBridgeFor(view, returnUrl);
                                        view.loadUrl(returnUrl);
                                    } else if (TextUtils.equals("8000", resultCode)) {
                                        showToast("正在处理中");
                                    } else if (TextUtils.equals("4000", resultCode)) {
                                        showToast("订单支付失败");
                                    } else if (TextUtils.equals("5000", resultCode)) {
                                        showToast("重复请求");
                                    } else if (TextUtils.equals("6001", resultCode)) {
                                        showToast("用户中途取消");
                                    } else if (TextUtils.equals("6002", resultCode)) {
                                        showToast("网络连接出错");
                                    }
                                });
                            }
                        })) {
                    exposeBridgeFor(view, url);
                    view.loadUrl(url);
                }
                return true;
            }
            // Any other scheme is consumed without loading anything.
            return true;
        }
    };

    /**
     * Used unless getChromeClient returns non-null; it handles geolocation prompts, the first-load
     * progress bar and page file inputs.
     */
    private final WebChromeClient defaultChromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, @NonNull GeolocationPermissions.Callback callback) {
            Logger.e(LOG_TAG, "请求定位 -------");
            // Stored in fields because the answer comes later, from the permission result or the
            // location settings screen, not from this dialog.
            geoCallback = callback;
            geoOrigin = origin;
            AlertDialog.Builder builder = new AlertDialog.Builder(self);

            builder.setTitle("位置信息")
                    .setMessage(origin + ", 允许获取您的地理位置信息吗？")
                    .setCancelable(true)
                    .setPositiveButton("允许", (dialog, which) -> onGeoAllow(dialog, which))
                    .setNegativeButton("不允许", (dialog, which) -> onGeoDeny(callback, origin, dialog, which));
            Dialog dialog = builder.create();
            // Cancelling is turned off on the created dialog, which overrides the builder's
            // setCancelable(true), so the prompt can only be closed by one of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        // 当 WebView 的页面加载进度发生变化时调用
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Logger.e(LOG_TAG, "onProgressChanged: " + newProgress);
            // Runs on every update above 90, so the rewrite can execute several times per load,
            // for example at 91, 96 and 100; links added after the last update are not rewritten.
            if (newProgress > 90) {
                // 把 target="_blank" 的链接改为在当前页打开
                String js = "javascript: " +
                        "var links = document.getElementsByTagName('a');" +
                        " if (links) { " +
                        " var i; " +
                        " for (i = 0; i < links.length; i++) {" +
                        " var link = links[i]; " +
                        " var target = link.getAttribute('target');" +
                        " if (target && target == '_blank') { " +
                        " link.setAttribute('target', '_self'); " +
                        " }" +
                        " }" +
                        " }";
                // A javascript: URL passed to loadUrl runs the script in the current page without
                // navigating away.
                view.loadUrl(js);

            }
            // Example: updates 10, 30, 55 and 100 show the bar at 10 and 30; at 55 pageLoading
            // turns false and hiding is scheduled 1500 ms later. Because pageLoading is never set
            // back to true, later page loads do not show the bar.
            if (newProgress > 40) {
                // 加载页面进度大于40%时, 延时隐藏进度条
                if (pageLoading) {
                    pageLoading = false;
                    new Handler().postDelayed(this::hideProgress, 1500);
                }

            } else if (pageLoading) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new request answers any still-pending one with null before the callback is
            // replaced; returning true tells the WebView that this code will answer
            // filePathCallback.
            if (fileCallbacks != null) {
                fileCallbacks.onReceiveValue(null);
            }
            fileCallbacks = filePathCallback;

            showChooserDialog();
            return true;
        }

        // Allow only starts the runtime permission request; the page gets its answer later from
        // allowGeolocation.
        private void onGeoAllow(DialogInterface dialog, int which) {
            requestLocationPermission();
        }

        // retain true makes the WebView remember the denial for this origin.
        private void onGeoDeny(GeolocationPermissions.Callback callback, String origin, DialogInterface dialog, int which) {
            // 告诉该网页，拒绝提供该网页的地理位置信息
            callback.invoke(origin, false, true);
        }

        // Runs 1500 ms after the first update above 40: the window background turns gray, the bar
        // is removed from layout and the WebView is shown.
        private void hideProgress() {
            self.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * First step of the login chain: any stored authorization is removed. Complete, error and
     * cancel each continue to fetchPlatformInfo, so authorization is requested afresh on every
     * login.
     */
    protected UMAuthListener deleteOauthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.e(LOG_TAG, share_media + " deleteOauth Authorize onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Logger.e(LOG_TAG, share_media + " deleteOauth Authorize succeed ,arg1 = " + i);
            fetchPlatformInfo(share_media);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Logger.e(LOG_TAG, share_media + " deleteOauth Authorize fail : " + throwable.getMessage());
            fetchPlatformInfo(share_media);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Logger.e(LOG_TAG, share_media + " deleteOauth Authorize cancel ,arg1 = " + i);
            fetchPlatformInfo(share_media);
        }
    };

    /**
     * Reports login to the page through loginResult as JSON with status, statusCode, message and
     * resource: 101 on success with the platform's user map, 102 on error with the exception
     * message, 100 on cancel. A cancel, for example, sends status false, statusCode 100, the
     * cancel message and an empty resource object.
     */
    protected UMAuthListener loginListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.e(LOG_TAG, share_media + " Authorize onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", true);
            result.put("statusCode", "101");
            result.put("message", "登录授权成功");
            result.put("resource", map);
            sendJsResult("loginResult", gson.toJson(result));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "102");
            result.put("message", throwable.getMessage());
            result.put("resource", new HashMap<>());
            sendJsResult("loginResult", gson.toJson(result));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "100");
            result.put("message", "登录授权取消");
            result.put("resource", new HashMap<>());
            sendJsResult("loginResult", gson.toJson(result));
        }
    };

    /**
     * Uses the same 100, 101 and 102 status codes as login and reports through shareResult without
     * a resource field; onStart also sets sharing so onRestart can report completion after the
     * user returns.
     */
    protected UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Logger.e(LOG_TAG, "分享开始：" + share_media);
            sharing = true;
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", true);
            result.put("statusCode", "101");
            result.put("message", "分享完成");
            sendJsResult("shareResult", gson.toJson(result));
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "102");
            result.put("message", throwable.getMessage());
            sendJsResult("shareResult", gson.toJson(result));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", false);
            result.put("statusCode", "100");
            result.put("message", "分享取消");
            sendJsResult("shareResult", gson.toJson(result));
        }
    };

    /**
     * 获取应用的主页地址, 也用作微信支付请求的 Referer
     *
     * @return 应用主页地址
     */
    abstract String getHomeUrl();

    /**
     * 返回 true 时按返回键需确认退出, 并以全屏模式显示
     *
     * @return 是否需要确认退出
     */
    abstract boolean shouldConfirmExit();

    /**
     * 获取webview的ChromeClient, 返回 null 时使用默认
     *
     * @return WebChromeClient
     */
    abstract WebChromeClient getChromeClient();

    /**
     * 获取webview的WebViewClient, 返回 null 时使用默认
     *
     * @return WebViewClient
     */
    abstract WebViewClient getWebViewClient();

    /**
     * Empty hook; onPolicyAgreed calls it only when the dialog was opened from the splash screen.
     */
    protected void onPolicyAccepted() {
        // 用户同意隐私政策
    }

    /**
     * Shows a MessageBar anchored to the window's decor view, with 0 passed as its duration
     * argument.
     */
    protected void showToast(String text) {
        MessageBar.make(getWindow().getDecorView(), text, 0).show();
    }

    /**
     * An empty image falls back to the launcher icon as thumbnail; userName is passed as the mini
     * program app id and url as its web fallback.
     */
    @NonNull
    private UMQQMini buildQqMini(String title, String description, String image, String url, String path, String userName) {
        UMImage thumb;
        if (TextUtils.isEmpty(image)) {
            thumb = new UMImage(self, R.mipmap.ic_launcher);
        } else {
            thumb = new UMImage(self, image);
        }
        UMQQMini qqMini = new UMQQMini(url);
        qqMini.setThumb(thumb);
        qqMini.setTitle(title);
        qqMini.setDescription(description);
        qqMini.setPath(path);
        qqMini.setMiniAppId(userName);
        return qqMini;
    }

    /**
     * Neither back nor an outside touch closes the dialog. Agreeing stores showUMengPolicy false,
     * initialises the SDKs and then runs onPolicyAgreed; declining ends the process with
     * System.exit.
     */
    protected void showPolicyDialog(boolean fromSplashScreen, boolean checkUpdate) {
        UMengPolicyDialog dialog = new UMengPolicyDialog(self, 30, 500);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setOnBtnClickListener(new UMengPolicyDialog.OnBtnClickListener() {
            @Override
            public void onPositiveBtnClickListener() {
                //隐私协议同意
                dialog.dismiss();

                //记录本次操作
                prefs.edit().putBoolean("showUMengPolicy", false).apply();

                //初始化友盟SDK
                initSdks();

                onPolicyAgreed(fromSplashScreen, checkUpdate);
            }

            @Override
            public void onNegativeBtnClickListener() {
                System.exit(0);
            }
        });
    }

    /**
     * The window flags and input assist are applied before configureActivity builds and loads the
     * WebView. The update check is only scheduled here and runs one second later.
     */
    protected void onPolicyAgreed(boolean fromSplashScreen, boolean checkUpdate) {
        if (fromSplashScreen) {
            onPolicyAccepted();
        }

        if (checkUpdate) {
            checkApiVersionUpdate();
        }
        assistScreen();
        setFullScreenFlag(shouldConfirmExit()); // 控制全屏模式
        configureActivity();
    }

    /**
     * Callable from any thread: WebView methods must run on the UI thread, so the call into the
     * page is posted there.
     */
    protected void sendJsResult(String function, String result) {
        Logger.e(LOG_TAG, "function = " + function + " ,result = " + result);
        runOnUiThread(() -> callJsFunction(function, result));
    }

    /**
     * getLongVersionCode is used from API 28, where the int versionCode field is deprecated. On
     * NameNotFoundException appName falls back to the app_name string, and the version fields keep
     * their previous values, at first 1 and 1.0.0.
     */
    protected void loadPackageInfo() {
        try {
            packageInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            versionName = packageInfo.versionName;
            appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = getString(R.string.app_name);
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty umeng_appid. The login is a chain: deleteOauth, then fetchPlatformInfo
     * from the delete listener, then loginListener sends the result to the page.
     */
    public void startOauthLogin(SHARE_MEDIA share_media) {
        Logger.e(LOG_TAG, String.format("loginOauth %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }

        deleteOauthFor(share_media);
    }

    /**
     * 显示通知, 点击后打开 MainActivity 并携带要打开的网页地址
     *
     * @param title    通知栏标题
     * @param content  通知内容
     * @param url      要打开的H5页面
     */
    protected void showNotification(String title, String content, String url) {
        // 创建意图，设置跳转的目标Activity
        Intent intent = new Intent(this, MainActivity.class);
        // 在意图中携带参数url（通知点击后打开的H5页面地址）
        intent.putExtra("url", url);
        // 创建PendingIntent，确保每次意图唯一（使用不同请求码）
        @SuppressLint("UnspecifiedImmutableFlag")
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                intent.hashCode(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        // The channel id is the package name, the same id createNotificationChannel2 registers;
        // from API 26 a notification posted to a channel that was never created is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                .setContentTitle(title) // 通知栏标题
                .setContentText(content) // 通知栏内容
                .setSmallIcon(R.mipmap.ic_launcher_round) // 必须使用 PNG 格式（透明背景），单色
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)) // 显示在通知栏左侧
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) // 通知优先级
                // 设置时间相关属性
                .setWhen(System.currentTimeMillis())          // 显示推送时间（毫秒时间戳）
                .setShowWhen(true)                             // 是否显示时间
                .setContentIntent(pendingIntent)               // 通知点击的PendingIntent
                .setAutoCancel(true);                          // 点击后自动删除通知
        // 点击后自动取消通知
        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // The notification id reuses intent.hashCode(), the value already used as the
        // PendingIntent request code, so a call that yields the same value replaces the earlier
        // notification.
        NotificationManagerCompat.from(this).notify(intent.hashCode(), notification);
    }

    /**
     * Called after the policy is agreed, in this order: share SDK init, crash capture, then
     * platform keys and share config.
     */
    protected void initSdks() {
        //初始化友盟SDK
        initUmeng();

        //初始化异常上报
        initCrashReporting();

        //初始化友盟平台
        configurePlatforms();
    }

    /**
     * Assigns webView and progressBar, which the chrome client, back handling and page callbacks
     * read, so those paths depend on this having run. The home URL loads without exposeBridgeFor
     * because configureWebView has just added the interface.
     */
    protected void configureActivity() {
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        configureWebView(webView);
        webView.loadUrl(getHomeUrl());
        setupLongClickListener();
    }

    /**
     * webView 是否可以返回上一页
     * @param can true 可以, false 不能
     */
    @JavascriptInterface
    public void canGoBack(boolean can) {
        // Lets the page decide whether back walks WebView history; with false, back goes to the
        // double-press exit even when history exists.
        self.webCanGoBack = can;
    }

    @JavascriptInterface
    public void closePage() {
        finish();
    }

    @JavascriptInterface
    public void launchMin(String path, String userName, int miniprogramType) {
        // Needs the WeChat app id string; WXUtil opens the mini program with the path, user name
        // and type the page supplied.
        String appid = getString(R.string.umeng_weixin_appid);
        if (TextUtils.isEmpty(appid)) {
            showToast("未配置微信SDK");
            return;
        }
        WXUtil.launchMini(self, appid, path, userName, miniprogramType);
    }

    @JavascriptInterface
    public void loginOauth(String share_media) {
        // The page passes a platform name such as WEIXIN, which convertShareMedia turns into a
        // SHARE_MEDIA value.
        SHARE_MEDIA media = convertShareMedia(share_media);
        startOauthLogin(media);
    }

    /**
     * 保存图片到相册, 需要检查权限
     *
     * @param img 图片地址
     */
    @JavascriptInterface
    public void saveImgToAlbum(String img) {
        // 判断安卓版本, Android 10 以上版本不需要判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the image is saved through FileUtils without asking for
            // WRITE_EXTERNAL_STORAGE.
            FileUtils.saveImgFromNet(self, img);
            return;
        }
        // Below API 29 the permission request is posted to the UI thread, and saving happens in
        // onSaveImagePermissionResult once it is granted.
        runOnUiThread(() -> PermissionX.init(self)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showSaveRationale)
                .onForwardToSettings(BaseWebView::showSaveSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onSaveImagePermissionResult(img, isAllGranted, grantedList, deniedList)));
    }

    /**
     * 条码扫描功能
     * 扫码获取字符串, 通过JS方法原路返回
     */
    @JavascriptInterface
    public void saoYiSao() {
        // Defaults to false, so the scanned text goes back through the page function
        // saoYiSaoResult.
        saoYiSao(false);
    }

    /**
     * 条码扫描功能
     *
     * @param scanMode true: 在应用内打开或提示扫码结果, false: 通过 JS 回传扫码结果
     */
    @JavascriptInterface
    public void saoYiSao(boolean scanMode) {
        // Stored for onQrScanned, which reads it when the scanner activity returns.
        self.scanMode = scanMode;
        // JS 接口方法运行在后台线程, 申请权限要回到主线程
        runOnUiThread(() -> PermissionX.init(self)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showScanRationale)
                .onForwardToSettings(BaseWebView::showScanSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onScanPermissionResult(isAllGranted, grantedList, deniedList)));

    }

    /**
     * 调用友盟标准方式分享文本
     *
     * @param share_media 参考 SHARE_MEDIA.convertToEmun
     * @param content     内容
     */
    @JavascriptInterface
    public void shareWithText(String share_media, String content) {
        // Each share entry point maps the platform name and delegates; the delegates stop with a
        // toast when umeng_appid is empty.
        SHARE_MEDIA media = convertShareMedia(share_media);
        shareText(media, content);
    }

    /**
     * @param share_media 参考 SHARE_MEDIA.convertToEmun
     * @param imgUrl      图片地址
     */
    @JavascriptInterface
    public void shareWithImage(String share_media, String imgUrl) {
        SHARE_MEDIA media = convertShareMedia(share_media);
        // The image is fetched on a new thread because Glide's submit().get() blocks until the
        // download finishes.
        shareImageAsync(media, imgUrl);
    }

    /**
     * @param share_media 新浪微博、QQ空间
     * @param title       标题
     * @param imgUrls     图片地址
     */
    @JavascriptInterface
    public void shareWithImages(String share_media, String title, String... imgUrls) {
        // Only the names SINA and QZONE pass; any other name shows the unsupported toast.
        if (TextUtils.equals("SINA", share_media) || TextUtils.equals("QZONE", share_media)) {
            SHARE_MEDIA media = convertShareMedia(share_media);
            shareImagesAsync(media, title, imgUrls);
        } else {
            showToast("该平台暂不支持此分享");
        }
    }

    /**
     * 分享Emoji表情
     *
     * @param from     目前只支持微信好友
     * @param emojiUrl gif动态图片
     */
    @JavascriptInterface
    public void shareWithEmoji(String from, String emojiUrl) {
        // Only WEIXIN passes; the GIF path is used both as the emoji and as its thumbnail.
        if (!TextUtils.equals("WEIXIN", from)) {
            showToast("该平台暂不支持此分享");
            return;
        }
        SHARE_MEDIA media = convertShareMedia(from);
        shareEmoji(media, emojiUrl);
    }

    /**
     * 分享音乐
     *
     * @param share_media   分享平台
     * @param title         标题
     * @param description   描述
     * @param imgUrl        图片
     * @param url           音乐url
     * @param targetUrl    跳转地址
     */
    @JavascriptInterface
    public void shareWithMusic(String share_media, String title, String description, String imgUrl, String url, String targetUrl) {
        SHARE_MEDIA media = convertShareMedia(share_media);
        shareMusic(media, title, description, imgUrl, url, targetUrl);
    }

    /**
     * 分享视频
     *
     * @param share_media   分享平台
     * @param title         标题
     * @param description   描述
     * @param imgUrl        图片
     * @param url           视频url
     */
    @JavascriptInterface
    public void shareWithVideo(String share_media, String title, String description, String imgUrl, String url) {
        SHARE_MEDIA media = convertShareMedia(share_media);
        shareVideo(media, title, description, imgUrl, url);
    }

    /**
     * 分享小程序
     *
     * @param share_media      分享平台
     * @param title            标题
     * @param description      描述
     * @param imgUrl           分享图
     * @param url              兼容低版本的网页链接
     * @param path             小程序页面路径
     * @param userName         小程序原始id
     */
    @JavascriptInterface
    public void shareWithMin(String share_media, String title, String description,
                                  String imgUrl, String url, String path, String userName) {
        // Only WEIXIN passes; the check is on the raw name before conversion.
        if (!TextUtils.equals("WEIXIN", share_media)) {
            showToast("该平台暂不支持此分享");
            return;
        }
        SHARE_MEDIA media = convertShareMedia(share_media);
        shareMiniProgram(media, title, description, imgUrl, url, path, userName);
    }

    /**
     * 分享QQ小程序
     *
     * @param share_media      分享平台
     * @param title            标题
     * @param description      描述
     * @param imgUrl           分享图
     * @param url              兼容低版本的网页链接
     * @param path             小程序页面路径
     * @param userName         小程序 AppId
     */
    @JavascriptInterface
    public void shareWithQQMin(String share_media, String title, String description,
                                  String imgUrl, String url, String path, String userName) {
        // Four names pass, the two WeChat targets and the two QQ targets; the check is on the raw
        // name before conversion.
        if (!TextUtils.equals("WEIXIN", share_media)
                && !TextUtils.equals("WEIXIN_CIRCLE", share_media)
                && !TextUtils.equals("QQ", share_media)
                && !TextUtils.equals("QZONE", share_media)) {
            showToast("该平台暂不支持此分享");
            return;
        }
        SHARE_MEDIA media = convertShareMedia(share_media);
        shareQqMini(media, title, description, imgUrl, url, path, userName);
    }

    /**
     * @param share_media 参考 SHARE_MEDIA.convertToEmun ，如 微信好友、微信朋友圈 等
     * @param title       标题
     * @param description 描述
     * @param img         分享图
     * @param url         分享跳转地址
     */
    @JavascriptInterface
    public void shareWithWeb(String share_media, String title, String description, String img, String url) {
        SHARE_MEDIA media = convertShareMedia(share_media);
        shareWebPage(media, title, description, img, url);
    }

    private SHARE_MEDIA convertShareMedia(String share_media) {
        // The single mapping from bridge platform names to SHARE_MEDIA used by every share and
        // login entry point.
        return SHARE_MEDIA.convertToEmun(share_media);
    }

    @JavascriptInterface
    public long versionCode() {
        /* app版本编号 */
        if (packageInfo == null) loadPackageInfo();
        // Reloads package data if packageInfo is still null, then returns the cached value;
        // versionName does the same.
        return versionCode;
    }

    @JavascriptInterface
    public String versionName() {
        /* app版本信息 */
        if (packageInfo == null) loadPackageInfo();
        return versionName;
    }

    /**
     * Called with shouldConfirmExit(), so full screen is on exactly in confirm-exit mode.
     */
    protected void setFullScreenFlag(boolean fullScreenFlag) {
        if (fullScreenFlag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏显示
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void assistScreen() {
        // Only applied in confirm-exit mode, which is also the full-screen mode.
        if (shouldConfirmExit())
            CorrectInput.assistActivity(self);
    }

    protected void createNotificationChannel2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, hence the guard; the id is the package name,
            // matching showNotification's builder, and creating it again with the same id keeps
            // the user's settings.
            NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(getPackageName(), NotificationManagerCompat.IMPORTANCE_DEFAULT);
            builder.setName("语音播报通知");
            builder.setDescription("语音播报通知");
            // 开启指示灯
            builder.setLightsEnabled(true);
            // 开启震动
            builder.setVibrationEnabled(true);
            NotificationManagerCompat.from(this).createNotificationChannel(builder.build());
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    protected void setOrientation(String orientation) {
        // Any value other than exactly landscape, including null, forces portrait.
        if (TextUtils.equals("landscape", orientation)) {
            // 强制 横屏
            self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // 强制 竖屏
            self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by the share SDK arrive through this older path, so they
        // are passed on when the SDK is configured; the launchers above receive their own results
        // separately.
        if (!TextUtils.isEmpty(getString(R.string.umeng_appid)))
            UMShareAPI.get(self).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Package data is loaded here so versionCode, versionName and appName are set before any
        // page or update check reads them.
        prefs = getApplicationContext().getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        loadPackageInfo();
    }

    @Override
    protected void onDestroy() {
        // The share SDK is released only if it was configured. The WebView is blanked, its history
        // cleared, detached from its parent and destroyed before the field is nulled, and
        // super.onDestroy runs last.
        if (!TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(false);
            UMShareAPI.get(self).setShareConfig(config);
            UMShareAPI.get(self).release();
        }
        if (webView != null) {
            // Loading empty content stops the current page before the view is destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. In confirm-exit mode a dialog asks; when the page
        // disallowed history, the double-press exit runs; otherwise WebView history is walked and
        // the double-press exit applies only once history is exhausted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shouldConfirmExit()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setMessage("确认退出")
                        .setPositiveButton("退出", (dialog, which) -> closeApp(dialog, which))
                        .setNeutralButton("取消", null);
                builder.setCancelable(false);
                builder.create().show();
            } else {
                if (!webCanGoBack) {
                    handleBackPress();
                } else {
                    if (webView.canGoBack()) {
                        WebBackForwardList history = webView.copyBackForwardList();
                        // The bridge is set for the previous entry's host before goBack loads it;
                        // index getCurrentIndex() - 1 exists because canGoBack() was true.
                        exposeBridgeFor(webView, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
                        webView.goBack();
                    } else {
                        handleBackPress();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeApp(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Example: a press at 0 ms shows the hint and sets exitPending; a second press before 2000 ms
     * finishes the activity, a later one shows the hint again.
     */
    private void handleBackPress() {
        if (exitPending) {
            finish();
        } else {
            showToast("再按一次退出");
            exitPending = true;
            new Handler().postDelayed(this::resetExitFlag, 2000);
        }
    }

    private void resetExitFlag() {
        exitPending = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e(LOG_TAG, "onPause");
        resumed = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.e(LOG_TAG, "onRestart");
        // Coming back while sharing counts as success: 200 ms later sendShareResult reports it if
        // onResume has run by then. onResume also clears sharing, so a resume without a restart
        // reports nothing.
        if (sharing) {
            sharing = false;
            getWindow().getDecorView().postDelayed(this::sendShareResult, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(LOG_TAG, "onResume");
        sharing = false;
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.e(LOG_TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.e(LOG_TAG, "onStop");
    }

    /**
     * Sends the same success payload as shareListener.onResult, and only while the activity is
     * resumed.
     */
    private void sendShareResult() {
        if (resumed) {
            Gson gson = new Gson();
            Map<String, Object> result = new HashMap<>();
            result.put("status", true);
            result.put("statusCode", "101");
            result.put("message", "分享完成");
            sendJsResult("shareResult", gson.toJson(result));
        }
    }

    /**
     * 检测应用版本更新
     */
    private void checkApiVersionUpdate() {
        // An empty api_version string turns the check off; otherwise forceUpdateCheck runs one
        // second later on the UI thread.
        String apiVersion = getString(R.string.api_version);
        if (TextUtils.isEmpty(apiVersion)) {
            return;
        }
        getWindow().getDecorView().postDelayed(this::forceUpdateCheck, 1000);
    }

    /**
     * Shared by the main and payment views, so both get the download listener, the default or
     * subclass clients, these settings and the android interface.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void configureWebView(WebView webView) {

        //设置下载监听
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, length) -> {
            onDownloadStart(url, userAgent, contentDisposition, mimetype, length);
        });

        //设置客户端
        webView.setWebViewClient(getWebViewClient() == null ? defaultWebViewClient : getWebViewClient());

        //设置 WebChromeClient
        webView.setWebChromeClient(getChromeClient() == null ? defaultChromeClient : getChromeClient());

        // A null from getWebViewClient or getChromeClient selects the default client defined
        // above.
        WebSettings webSettings = webView.getSettings();

        // 设置 webView 的 userAgent
        String userAgent = webSettings.getUserAgentString();
        // Example: model Pixel 7 on Android 14 gives Pixel 7/AndroidApp 14/ followed by the
        // WebView's default user agent, which lets pages detect the app.
        webSettings.setUserAgentString(Build.MODEL + "/AndroidApp " + Build.VERSION.RELEASE + "/" + userAgent);
        Logger.i(LOG_TAG, webSettings.getUserAgentString());

        // 系统处于深色模式时, WebView 也以深色显示
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // UI_MODE_NIGHT_MASK isolates the night bits of uiMode. Each compat setting is guarded by
        // its feature check because WebSettingsCompat throws when a feature is unsupported.
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(webSettings, true);
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                WebSettingsCompat.setForceDarkStrategy(webSettings, WebSettingsCompat.DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING);
            }
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webSettings, WebSettingsCompat.FORCE_DARK_ON);
            }
        }

        // JavaScript must be on for the bridge and for the javascript: URLs used to rewrite links
        // and call page functions.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // File URL access is turned off for page content.
        webSettings.setAllowFileAccess(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        // Geolocation decisions kept by invoke(..., true) are stored under the app's private
        // database directory.
        webSettings.setGeolocationDatabasePath(self.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setMixedContentMode(-1);
        // 向网页暴露名为 android 的 JS 接口
        webView.addJavascriptInterface(self, "android");
    }

    /**
     * android 接口只给应用自己网站的网页: 打开其它网站的网页前移除, 回到本站前加回
     */
    private void exposeBridgeFor(WebView view, String url) {
        // Compares hosts only. Example: with a home URL on host m.site, a URL on m.site keeps the
        // interface, while a URL on pay.site, or one with no host, removes it. The change applies
        // to the next page load, so callers run this right before loadUrl or goBack.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getHomeUrl()).getHost())) {
            view.addJavascriptInterface(self, "android");
        } else {
            view.removeJavascriptInterface("android");
        }
    }

    private void setupLongClickListener() {
        webView.setOnLongClickListener(v -> onWebViewLongClick(v));
    }

    private void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long length) {
        // Every download the page offers, whatever its type, goes down the APK path: saved under
        // Downloads, then handed to FileUtils.install.
        downloadWithPermission(downloadUrl);
    }

    private void downloadWithPermission(String downloadUrl) {
        // A null URL is ignored; the permission request then decides between the native download
        // and the browser.
        if (downloadUrl == null) {
            return;
        }
        PermissionX.init(self)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showDownloadRationale)
                .onForwardToSettings(BaseWebView::showDownloadSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onDownloadPermissionResult(downloadUrl, isAllGranted, grantedList, deniedList));
    }

    private void shareImageOnUi(SHARE_MEDIA share_media, Bitmap bitmap) {
        shareBitmap(share_media, bitmap);
    }

    /**
     * Runs on a worker thread: get() blocks until Glide finishes, and the share itself is posted
     * to the UI thread.
     */
    private void downloadAndShareImage(String imgUrl, SHARE_MEDIA share_media) {
        try {
            Bitmap bitmap = Glide.with(self)
                    .asBitmap()
                    .load(imgUrl)
                    .submit()
                    .get();
            if (null != bitmap) {
                runOnUiThread(() -> shareImageOnUi(share_media, bitmap));
            } else {
                showToast("分享异常，重新分享试试。");
            }
        } catch (InterruptedException | ExecutionException e) {
            showToast("分享异常，重新分享试试。");
        }
    }

    private void shareImageAsync(SHARE_MEDIA share_media, String imgUrl) {
        new Thread(() -> {
            downloadAndShareImage(imgUrl, share_media);
        }).start();
    }

    private void shareImagesOnUi(SHARE_MEDIA share_media, String title, UMImage[] medias) {
        shareImages(share_media, title, medias);
    }

    /**
     * Images are fetched one after another; any failure abandons the whole share. Each bitmap gets
     * a thumbnail a tenth of its size through buildImageMedia.
     */
    private void downloadAndShareImages(String[] imgUrls, SHARE_MEDIA share_media, String title) {
        try {
            UMImage[] umImages = new UMImage[imgUrls.length];
            for (int i = 0; i < imgUrls.length; i++) {
                String imgUrl = imgUrls[i];
                Bitmap bitmap = Glide.with(self)
                        .asBitmap()
                        .load(imgUrl)
                        .submit()
                        .get();
                umImages[i] = buildImageMedia(bitmap);
            }
            runOnUiThread(() -> shareImagesOnUi(share_media, title, umImages));
        } catch (InterruptedException | ExecutionException e) {
            showToast("分享异常，重新分享试试。");
        }
    }

    private void shareImagesAsync(SHARE_MEDIA share_media, String title, String... imgUrls) {
        new Thread(() -> {
            downloadAndShareImages(imgUrls, share_media, title);
        }).start();
    }

    /**
     * Only image hits are consumed, to offer QR decoding and saving; every other type returns
     * false so the WebView's own long-press handling runs.
     */
    private boolean onWebViewLongClick(View v) {
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (null == hitTestResult) return false;
        switch (hitTestResult.getType()) {
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // 长按 图片
                Logger.e(LOG_TAG, "onLongClick: 图片 = " + hitTestResult.getExtra());
                // For image hits getExtra holds the image URL, which is decoded and possibly
                // saved.
                showQrDialog(hitTestResult.getExtra());
                return true;
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                // 长按 超链接
                Logger.e(LOG_TAG, "onLongClick: 超链接 = " + hitTestResult.getExtra());
                return false;
            case WebView.HitTestResult.EMAIL_TYPE:
                // 长按 Email
                Logger.e(LOG_TAG, "onLongClick: Email = " + hitTestResult.getExtra());
                return false;
            case WebView.HitTestResult.GEO_TYPE:
                // 长按 地图类型
                Logger.e(LOG_TAG, "onLongClick: 地图类型 = " + hitTestResult.getExtra());
                return false;
            case WebView.HitTestResult.PHONE_TYPE:
                // 长按 处理拨号
                Logger.e(LOG_TAG, "onLongClick: 处理拨号 = " + hitTestResult.getExtra());
                return false;
            case WebView.HitTestResult.EDIT_TEXT_TYPE:
                // 长按文字类型 不处理
                Logger.e(LOG_TAG, "onLongClick: 文字类型 = " + hitTestResult.getExtra());
                return false;
            case WebView.HitTestResult.UNKNOWN_TYPE:
                // 长按 未知
                Logger.e(LOG_TAG, "onLongClick: 未知 = " + hitTestResult.getExtra());
                return false;
            default:
                return false;
        }
    }

    /**
     * Decoding runs on QRCodeDecoderThread, and both callbacks switch to the UI thread before
     * showing dialogs. A decode failure shows nothing, so an image without a code gets no menu.
     */
    private void showQrDialog(String imgUrl) {
        Logger.e(LOG_TAG, "saveImage: Norma = false , QRCode = true , openQRCode = true");
        // 识别图片中的二维码
        new QRCodeDecoderThread(self, imgUrl, new DecodeImgCallback() {
            @Override
            public void onImageDecodeFailed() {
                Logger.e(LOG_TAG, "Image Decode Failed");
                runOnUiThread(() -> showDecodeFailure(imgUrl));
            }

            @Override
            public void onImageDecodeSuccess(Result result) {
                Logger.e(LOG_TAG, "Image Decode Success: result = " + result.getText());
                runOnUiThread(() -> showDecodeSuccess(result, imgUrl));
            }

            private void showDecodeFailure(String imgUrl) {
            }

            private void showDecodeSuccess(Result result, String imgUrl) {
                // Text that is not blank after trimming offers both options; blank text offers
                // saving only.
                if (!TextUtils.isEmpty(result.getText().trim())) {
                    showQrDialog(imgUrl, result);
                } else {
                    showSaveDialog(imgUrl);
                }
            }

        }).start();
    }

    /**
     * Item 0 saves the image. Item 1 acts on the trimmed text: http or https, in any case, loads
     * in the main WebView with the bridge checked; a wxp link is shown and offered for saving;
     * anything else is only shown as a toast.
     */
    private void showQrDialog(String imgUrl, Result result) {
        String[] items = new String[]{"保存图片", "识别二维码"};
        new AlertDialog.Builder(self)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        saveImgToAlbum(imgUrl);
                    } else if (which == 1) {
                        Uri uri = Uri.parse(result.getText().trim());
                        String scheme = uri.getScheme();
                        // A null scheme becomes empty: plain text such as ABC123 has no scheme and
                        // ends in the toast branch.
                        scheme = null == scheme ? "" : scheme.toLowerCase();
                        if (TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)) {
                            exposeBridgeFor(webView, result.getText().trim());
                            webView.loadUrl(result.getText().trim());
                        } else if (TextUtils.equals("wxp", scheme)) {
                            // 微信支付二维码无法直接打开, 需要保存到相册后, 在微信里面识别
                            showToast(result.getText().trim() + "\n\n微信支付码，请保存图片后，在微信中识别");
                            showSaveDialog(imgUrl);
                        } else {
                            showToast(result.getText().trim());
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false).create().show();
    }

    private void showSaveDialog(String imgUrl) {
        String[] items = new String[]{"保存图片"};
        new AlertDialog.Builder(self)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        saveImgToAlbum(imgUrl);
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false).create().show();
    }

    /**
     * The static rationale and settings helpers here and below differ only in text; PermissionX
     * shows the first before the system prompt and the second after a permanent denial.
     */
    private static void showSaveRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "保存图片：需要访问你的存储权限", "继续", "拒绝");
    }

    private static void showSaveSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    private void onSaveImagePermissionResult(String img, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            FileUtils.saveImgFromNet(self, img);
        } else {
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    private static void showScanRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "扫一扫：需要访问你的相机权限、存储权限", "继续", "拒绝");
    }

    private static void showScanSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    private void onScanPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            openQrScanner();
        } else {
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    /**
     * Only the GPS provider counts, so a device with network location alone reports false.
     */
    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) self.getSystemService(Context.LOCATION_SERVICE);
        return null != manager && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private static void showLocationRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "获取位置：需要访问你的位置权限", "继续", "拒绝");
    }

    private static void showLocationSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    /**
     * Cancel denies the page; Settings opens the system location screen, and onGeoSettingsResult
     * answers the page on return.
     */
    private void showLocationPermissionHint() {
        if (!isGpsEnabled()) {
            new AlertDialog.Builder(self)
                    .setTitle("提示")
                    .setMessage("当前应用缺少定位服务权限。\n请点击\"设置\"-\"定位服务\"-允许此权限")
                    .setNegativeButton("取消", (dialog, which) -> onGeoDenied(dialog, which))
                    .setPositiveButton("设置", (dialog, which) -> openLocationSettings(dialog, which))
                    .setCancelable(false).show();
        }
    }

    /**
     * Both location permissions must be granted; a partial grant, for example coarse only, is
     * treated as a denial.
     */
    private void onLocationPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            allowGeolocation(true);
        } else {
            allowGeolocation(false);
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    /**
     * With no stored callback there is nothing to answer; either way the WebView keeps the
     * decision for the origin.
     */
    private void onGeoSettingsResult(ActivityResult result) {
        if (geoCallback == null) return;
        // 定位设置页面返回时不带 RESULT_OK, 以定位服务是否已打开为准
        if (isGpsEnabled()) {
            geoCallback.invoke(geoOrigin, true, true);
        } else {
            geoCallback.invoke(geoOrigin, false, true);
        }
    }

    /**
     * 处理扫码结果
     *
     * @param isNormal true: 网址直接打开, 其它内容提示出来; false: 通过 JS 回传扫码结果
     * @param data     扫码结果
     */
    private void handleScanResult(boolean isNormal, String data) {
        Logger.e(LOG_TAG, "saoYiSaoResult: " + data);
        //扫码成功result为条码字符串
        if (isNormal) {
            // The scheme is compared as parsed, without lowercasing, so only a lowercase http or
            // https link opens in the WebView; anything else is shown as a toast.
            Uri uri = Uri.parse(data.trim());
            if (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme())) {
                exposeBridgeFor(webView, data);
                webView.loadUrl(data);
            } else {
                showToast(data);
            }
        } else {
            // In the other mode the raw text goes to saoYiSaoResult, and callJsFunction escapes
            // it.
            sendJsResult("saoYiSaoResult", data);
        }
    }

    /**
     * Each share helper below repeats this pattern: the umeng_appid guard, then building the
     * media, then attaching shareListener, whose callbacks reach the page as shareResult.
     */
    private void shareText(SHARE_MEDIA share_media, String text) {
        Logger.e(LOG_TAG, String.format("shareWithText %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withText(text)
                .setCallback(shareListener)
                .share();
    }

    private void shareEmoji(SHARE_MEDIA share_media, String emojiPath) {
        Logger.e(LOG_TAG, String.format("shareWithEmoji %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildEmoji(emojiPath))
                .setCallback(shareListener)
                .share();
    }

    @NonNull
    private UMEmoji buildEmoji(String emojiPath) {
        // The same path serves as emoji source and thumbnail.
        UMEmoji emoji = new UMEmoji(self, emojiPath);
        emoji.setThumb(new UMImage(self, emojiPath));
        return emoji;
    }

    private void shareBitmap(SHARE_MEDIA share_media, Bitmap bitmap) {
        Logger.e(LOG_TAG, String.format("shareWithImage %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildImageMedia(bitmap))
                .setCallback(shareListener)
                .share();
    }

    @NonNull
    private UMImage buildImageMedia(Bitmap bitmap) {
        // The thumbnail is a tenth on each side: a 1080x1920 bitmap gives 108x192.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        UMImage umImage = new UMImage(self, bitmap);
        Bitmap thumbImg = ThumbnailUtils.extractThumbnail(bitmap, w / 10, h / 10);
        UMImage umImageThumb = new UMImage(self, thumbImg);
        umImage.setThumb(umImageThumb);
        return umImage;
    }

    /**
     * The title goes as share text next to the images.
     */
    private void shareImages(SHARE_MEDIA share_media, String title, UMImage... media) {
        Logger.e(LOG_TAG, String.format("shareWithImages %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedias(media)
                .withText(title)
                .setCallback(shareListener)
                .share();
    }

    private void shareMusic(SHARE_MEDIA share_media, String title, String description, String img, String src, String targetUrl) {
        Logger.e(LOG_TAG, String.format("shareWithMusic %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildMusicMedia(title, description, img, src, targetUrl))
                .setCallback(shareListener)
                .share();
    }

    /**
     * url is the thumbnail image and src the music link; an empty url falls back to the launcher
     * icon. The video, mini program and web builders use the same thumbnail rule.
     */
    @NonNull
    private UMusic buildMusicMedia(String title, String description, String url, String src, String targetUrl) {
        UMImage thumb;
        if (TextUtils.isEmpty(url)) {
            thumb = new UMImage(self, R.mipmap.ic_launcher);
        } else {
            thumb = new UMImage(self, url);
        }
        UMusic music = new UMusic(src);
        music.setTitle(title);
        music.setThumb(thumb);
        music.setDescription(description);
        music.setmTargetUrl(targetUrl);
        return music;
    }

    private void shareVideo(SHARE_MEDIA share_media, String title, String description, String img, String src) {
        Logger.e(LOG_TAG, String.format("shareWithVideo %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildVideoMedia(title, description, img, src))
                .setCallback(shareListener)
                .share();
    }

    @NonNull
    private UMVideo buildVideoMedia(String title, String description, String url, String src) {
        UMImage thumb;
        if (TextUtils.isEmpty(url)) {
            thumb = new UMImage(self, R.mipmap.ic_launcher);
        } else {
            thumb = new UMImage(self, url);
        }
        UMVideo video = new UMVideo(src);
        video.setTitle(title);
        video.setThumb(thumb);
        video.setDescription(description);
        return video;
    }

    private void shareMiniProgram(SHARE_MEDIA share_media, String title, String description, String img, String src, String path, String username) {
        Logger.e(LOG_TAG, String.format("shareWithWXMin %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildMiniProgramMedia(title, description, img, src, path, username))
                .setCallback(shareListener)
                .share();
    }

    /**
     * src is the web page for clients that cannot open the mini program, and path is the page
     * inside it.
     */
    @NonNull
    private UMMin buildMiniProgramMedia(String title, String description, String url, String src, String path, String userName) {
        UMImage thumb;
        if (TextUtils.isEmpty(url)) {
            thumb = new UMImage(self, R.mipmap.ic_launcher);
        } else {
            thumb = new UMImage(self, url);
        }
        // 兼容低版本的网页链接
        UMMin umin = new UMMin(src);
        umin.setThumb(thumb);
        umin.setTitle(title);
        umin.setDescription(description);
        umin.setPath(path);
        //小程序原始id
        umin.setUserName(userName);
        return umin;
    }

    private void shareQqMini(SHARE_MEDIA share_media, String title, String description, String img, String src, String path, String userName) {
        Logger.e(LOG_TAG, String.format("shareWithQQMin %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildQqMini(title, description, img, src, path, userName))
                .setCallback(shareListener)
                .share();
    }

    private void shareWebPage(SHARE_MEDIA share_media, String title, String description, String img, String src) {
        Logger.e(LOG_TAG, String.format("shareWithWeb %s in android", share_media));
        if (TextUtils.isEmpty(getString(R.string.umeng_appid))) {
            showToast("未配置友盟集成SDK");
            return;
        }
        new ShareAction(self).setPlatform(share_media)
                .withMedia(buildWebMedia(title, description, img, src))
                .setCallback(shareListener)
                .share();
    }

    @NonNull
    private UMWeb buildWebMedia(String title, String description, String url, String src) {
        UMImage thumb;
        if (TextUtils.isEmpty(url)) {
            thumb = new UMImage(self, R.mipmap.ic_launcher);
        } else {
            thumb = new UMImage(self, url);
        }
        UMWeb web = new UMWeb(src);
        web.setTitle(title);
        web.setThumb(thumb);
        web.setDescription(description);
        return web;
    }

    /**
     * Cancelled scans are ignored; the text comes from the codedContent extra, and handling is
     * posted through webView.post.
     */
    private void onQrScanResult(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        if (null != data) {
            String content = data.getStringExtra("codedContent");
            webView.post(() -> onQrScanned(content));
        }
    }

    /**
     * Reads app key, channel and push secret from string resources; SDK logging is off and log
     * data is encrypted.
     */
    private void initUmeng() {
        /*
         * 友盟初始化
         * channel：渠道号
         * pushSecret：推送密钥
         */
        UMConfigure.init(this, getString(R.string.umeng_appid), getString(R.string.umeng_channel), UMConfigure.DEVICE_TYPE_PHONE, getString(R.string.umeng_pushsecret));
        UMConfigure.setLogEnabled(false);

        //日志加密
        UMConfigure.setEncryptEnabled(true);
    }

    private void initCrashReporting() {
        //错误统计管理
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    /**
     * The FileProvider authority is package name plus .fileprovider, the same form launchCamera
     * and launchVideoCapture use, and it is also passed to the Bytedance platform config.
     * Tencent.setIsPermissionGranted(true) is set here, after the policy has been agreed.
     */
    private void configurePlatforms() {
        String authority = String.format("%s.fileprovider", getApplicationInfo().packageName);
        PlatformConfig.setFileProvider(authority);
        //微信 appid appsecret
        PlatformConfig.setWeixin(getString(R.string.umeng_weixin_appid), getString(R.string.umeng_weixin_appsecret));
        // 企业微信
        PlatformConfig.setWXWork(getString(R.string.umeng_wxwork_appid),
                getString(R.string.umeng_wxwork_appsecret),
                getString(R.string.umeng_wxwork_agentid),
                getString(R.string.umeng_wxwork_schema));
        // QQ
        Tencent.setIsPermissionGranted(true);
        PlatformConfig.setQQZone(getString(R.string.umeng_qq_appid), getString(R.string.umeng_qq_appsecret));
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo(getString(R.string.umeng_sina_appid), getString(R.string.umeng_sina_appsecret),
                getString(R.string.umeng_sina_oauth_url));
        PlatformConfig.setBytedance(getString(R.string.umeng_bytedance_appid), getString(R.string.umeng_bytedance_clickkey),
                getString(R.string.umeng_bytedance_appkey), authority);
        PlatformConfig.setHonor(getString(R.string.umeng_honor_appid), getString(R.string.umeng_honor_appkey));
        PlatformConfig.setHonorRedirectUrl(getString(R.string.umeng_honor_redirect_url));

        // 支付宝
        PlatformConfig.setAlipay(getString(R.string.umeng_alipay_appid));
        PlatformConfig.setDing(getString(R.string.umeng_ding_appid));
        PlatformConfig.setYixin(getString(R.string.umeng_yixin_appid));
        PlatformConfig.setTwitter(getString(R.string.umeng_twitter_appid), getString(R.string.umeng_twitter_appsecret));
        PlatformConfig.setKakao(getString(R.string.umeng_kakao_appid));
        PlatformConfig.setPinterest(getString(R.string.umeng_pinterest_appid));
        PlatformConfig.setVKontakte(getString(R.string.umeng_vk_appid), getString(R.string.umeng_vk_appsecret));
        PlatformConfig.setDropbox(getString(R.string.umeng_dropbox_appid), getString(R.string.umeng_dropbox_appsecret));

        // Authorization is required before reading user info; onDestroy sets this to false before
        // release, and fetchPlatformInfo sets it to true again for each login.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
    }

    private static void showVideoRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "录制视频：需要访问你的相机权限、录音权限、存储权限", "继续", "拒绝");
    }

    private static void showCameraRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "相机拍照：需要访问你的相机权限、存储权限", "继续", "拒绝");
    }

    private static void showAudioRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "录制音频：需要访问你的录音权限、存储权限", "继续", "拒绝");
    }

    private static void showStorageRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "选择图片：需要访问你的存储权限", "继续", "拒绝");
    }

    private static void showDownloadRationale(ExplainScope exp, List<String> list) {
        exp.showRequestReasonDialog(list, "下载文件：需要访问你的存储权限", "继续", "拒绝");
    }

    private static void showVideoSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    private static void showCameraSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    private static void showAudioSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    private static void showStorageSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    private static void showDownloadSettingsTip(ForwardScope f, List<String> perms) {
        f.showForwardToSettingsDialog(perms, "您需要去应用程序设置当中手动开启权限", "设置", "拒绝");
    }

    /**
     * RECORD_SOUND_ACTION may have no handler; the ActivityNotFoundException from launch is
     * caught, the pending file input answered with null and a toast shown.
     */
    private void startAudioRecording() {
        try {
            Intent intent = new Intent();
            // 指定开启系统声音录制动作，会跳转到声音录制默认界面
            intent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            Logger.e(LOG_TAG, "创建录音文件");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Logger.e(LOG_TAG, "启动录音...");
            audioLauncher.launch(intent);
            Logger.e(LOG_TAG, "录音中...");
        } catch (ActivityNotFoundException e) {
            //没有找到能处理这个Intent的Activity
            cancelFileChooser();
            showToast("没有系统录音机程序");
        }
    }

    /**
     * Answering null ends the page's pending file request as cancelled; the WebView needs an
     * answer before the same input works again. Both forms are cleared so later results find
     * nothing pending.
     */
    private void cancelFileChooser() {
        if (null != fileCallbacks) {
            fileCallbacks.onReceiveValue(null);
            fileCallbacks = null;
        }
        if (null != fileCallback) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    /**
     * Example: loginResult with result {"m":"it's"} becomes
     * javascript:loginResult('{"m":"it\'s"}'); a result of 50% becomes 50%25, which URL decoding
     * turns back into 50%. The function name is inserted as is; the callers here only pass fixed
     * names.
     */
    private void callJsFunction(String function, String result) {
        // 转义结果中的特殊字符, 防止拼接进 JS 字符串后被当作脚本执行;
        // javascript: 地址执行前会先做 %xx 解码, 所以 % 也要编码
        String escaped = String.valueOf(result)
                .replace("%", "%25")
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        webView.loadUrl(String.format("javascript:%s('%s')", function, escaped));
    }

    /**
     * Cancel answers the page with null; the dialog cannot be dismissed otherwise, so the page is
     * not left waiting by an outside touch.
     */
    private void showChooserDialog() {
        CharSequence[] chooserItems = new CharSequence[]{"相机", "相册"}; // 弹窗选项

        new AlertDialog.Builder(self)
                .setItems(chooserItems, (dialog, which) -> onChooserClick(dialog, which))
                .setPositiveButton("取消", (dialog, which) -> onChooserCancel(dialog, which))
                .setCancelable(false).create().show();
    }

    private void onChooserCancel(DialogInterface dialog, int which) {
        cancelFileChooser();
    }

    /**
     * Indexes 0 and 1 match the camera and gallery items; 2 and 3 start video and audio capture.
     */
    private void onChooserClick(DialogInterface dialog, int which) {
        if (which == 0) {
            requestCameraPermissions();
        } else if (which == 1) {
            requestStoragePermissionForPicker();
        } else if (which == 2) {
            requestVideoPermissions();
        } else if (which == 3) {
            requestAudioPermissions();
        }
    }

    /**
     * Camera and storage must both be granted; the result handler either launches the camera or
     * cancels the file input so the page is not left waiting.
     */
    private void requestCameraPermissions() {
        PermissionX.init(self)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showCameraRationale)
                .onForwardToSettings(BaseWebView::showCameraSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onCameraPermissionResult(isAllGranted, grantedList, deniedList));
    }

    private void onCameraPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            launchCamera();
        } else {
            cancelFileChooser();
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    private void requestStoragePermissionForPicker() {
        PermissionX.init(self)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showStorageRationale)
                .onForwardToSettings(BaseWebView::showStorageSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onStoragePermissionResult(isAllGranted, grantedList, deniedList));
    }

    private void onStoragePermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            openGalleryPicker();
        } else {
            cancelFileChooser();
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    private void requestVideoPermissions() {
        PermissionX.init(self)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showVideoRationale)
                .onForwardToSettings(BaseWebView::showVideoSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onVideoPermissionResult(isAllGranted, grantedList, deniedList));
    }

    private void onVideoPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            launchVideoCapture();
        } else {
            cancelFileChooser();
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    private void requestAudioPermissions() {
        PermissionX.init(self)
                .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showAudioRationale)
                .onForwardToSettings(BaseWebView::showAudioSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onAudioPermissionResult(isAllGranted, grantedList, deniedList));
    }

    private void onAudioPermissionResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            startAudioRecording();
        } else {
            cancelFileChooser();
            showToast("您拒绝了程序访问权限：" + deniedList);
        }
    }

    private void deleteOauthFor(SHARE_MEDIA share_media) {
        UMShareAPI.get(self).deleteOauth(self, share_media, deleteOauthListener);
    }

    /**
     * Setting the config just before getPlatformInfo makes authorization required even if
     * onDestroy turned it off.
     */
    private void fetchPlatformInfo(SHARE_MEDIA share_media) {
        //包括删除授权所有情况下，再去重新获取用户信息
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(self).setShareConfig(config);
        UMShareAPI.get(self).getPlatformInfo(self, share_media, loginListener);
    }

    /**
     * Returns early when nothing is pending, and a non-OK result cancels. When the camera, given
     * EXTRA_OUTPUT, returns no data Uri, the saved target is used instead: cameraImageUri from API
     * 29, a file Uri of cameraImageFile before.
     */
    private void onImageChooserResult(ActivityResult result) {
        if (null == fileCallback && null == fileCallbacks) return;
        if (result.getResultCode() != Activity.RESULT_OK) {
            cancelFileChooser();
            return;
        }
        Intent data = result.getData();
        Uri results = null;
        if (null != data && null != data.getData()) {
            results = data.getData();
        }
        // The media scanner broadcast makes the new photo visible to gallery apps.
        if (null == results) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                results = cameraImageUri;
            } else {
                // 这里使用 fromFile 物理路径
                results = Uri.fromFile(cameraImageFile);
            }
            // 拍摄图片, 要发送广播通知Gallery更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, results);
            sendBroadcast(intent);
        }
        // The array form wins when both are set; whichever is answered is cleared.
        if (null != fileCallbacks) {
            fileCallbacks.onReceiveValue(new Uri[]{results});
            fileCallbacks = null;
        } else if (null != fileCallback) {
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }

    /**
     * The array form is answered by extractUris from the whole intent so multi-selection survives;
     * the single form gets the data Uri, or null when the intent had none.
     */
    private void onGalleryResult(ActivityResult result) {
        if (null == fileCallback && null == fileCallbacks) return;
        if (result.getResultCode() != Activity.RESULT_OK) {
            cancelFileChooser();
            return;
        }
        Intent data = result.getData();
        Uri results = null;
        if (null != data) {
            results = data.getData();
        }
        if (null != fileCallbacks) {
            extractUris(data);
        } else if (null != fileCallback) {
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }

    /**
     * videoFile has to be set by launchVideoCapture before this launcher returns, since its length
     * is logged unconditionally.
     */
    private void onVideoCaptureResult(ActivityResult result) {
        if (null == fileCallback && null == fileCallbacks) return;
        if (result.getResultCode() != Activity.RESULT_OK) {
            cancelFileChooser();
            return;
        }
        Intent data = result.getData();
        Uri results = null;
        if (null != data && null != data.getData()) {
            results = data.getData();
        }
        // If the recorder returns no Uri but the target file exists, a file Uri of videoFile is
        // sent; if neither, the page gets an array holding null.
        Logger.e(LOG_TAG, "" + videoFile.length());
        if (null == results && FileUtils.hasFile(videoFile)) {
            results = Uri.fromFile(videoFile);
        }
        if (null != fileCallbacks) {
            fileCallbacks.onReceiveValue(new Uri[]{results});
            fileCallbacks = null;
        } else if (null != fileCallback) {
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }

    /**
     * Only a Uri whose DATA column points to an existing file is delivered.
     */
    private void onAudioRecordResult(ActivityResult result) {
        if (null == fileCallback && null == fileCallbacks) return;
        if (result.getResultCode() != Activity.RESULT_OK) {
            cancelFileChooser();
            return;
        }
        Intent data = result.getData();
        Uri results = null;
        if (null != data && null != data.getData()) {
            results = data.getData();
        }
        // Otherwise the method returns with the callback still set, and the next onShowFileChooser
        // answers it with null.
        if (null != results && FileUtils.hasFile(getRealPathFromUri(results))) {
            Logger.e(LOG_TAG, "" + new File(getRealPathFromUri(results)).length());
        } else {
            return;
        }
        if (null != fileCallbacks) {
            fileCallbacks.onReceiveValue(new Uri[]{results});
            fileCallbacks = null;
        } else if (null != fileCallback) {
            fileCallback.onReceiveValue(results);
            fileCallback = null;
        }
    }

    /**
     * The file name is the last path part of the URL: a link ending in /dl/app.apk saves as
     * app.apk. A denial opens the URL in the browser instead.
     */
    private void onDownloadPermissionResult(String downloadUrl, boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            showToast("文件开始下载...");
            ApiService.getService(VersionService.class)
                    .downloadFile(downloadUrl)
                    .enqueue(new ApkDownloadCallback(self, new File(downloadUrl).getName(), downloadUrl)); // 下载回调
        } else {
            showToast("您拒绝了程序访问权限：" + deniedList + "，转到浏览器");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(downloadUrl));
            startActivity(intent); // 启动浏览器
        }
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        // 前往系统设置页面，引导用户打开手机定位服务开关
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        locationLauncher.launch(locationIntent);
    }

    /**
     * ACTION_PICK on the images collection, wrapped in a chooser; if no app handles it the file
     * input is cancelled rather than left pending.
     */
    private void openGalleryPicker() {
        Intent picker = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (picker.resolveActivity(getPackageManager()) != null) {
            galleryLauncher.launch(Intent.createChooser(picker, "Image Chooser"));
        } else {
            cancelFileChooser();
        }
    }

    private void openQrScanner() {
        Intent scanner = new Intent(self, CaptureActivity.class);
        qrLauncher.launch(scanner);
    }

    /**
     * From API 29 the output goes to a MediaStore Uri; below it, to a DCIM file shared through
     * FileProvider from API 24 or as a file Uri before. No handler, or a null Uri, cancels the
     * file input.
     */
    private void launchCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) != null) {
            Uri cameraUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                cameraUri = FileUtils.createImageUri(self);
            } else {
                cameraImageFile = FileUtils.createFile(self, Environment.DIRECTORY_DCIM, FileUtils.fileName(null, ".jpeg"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cameraUri = FileProvider.getUriForFile(self, self.getApplicationContext().getPackageName() + ".fileprovider", cameraImageFile);
                } else {
                    cameraUri = Uri.fromFile(cameraImageFile);
                }

            }
            if (cameraUri != null) {
                // Stored for onImageChooserResult's fallback; the write grant lets the camera app
                // write into the given Uri.
                cameraImageUri = cameraUri;
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                imageLauncher.launch(camera);
            } else {
                cancelFileChooser();
            }
        } else {
            cancelFileChooser();
        }
    }

    private void launchVideoCapture() {
        // 不限时间, 录制完手动点完成停止才返回
        Intent intent = new Intent();
        //指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Logger.e(LOG_TAG, "指定启动相机动作，完成");
        //创建视频文件
        createVideoFile();
        Logger.e(LOG_TAG, "创建视频文件结束");
        Logger.e(LOG_TAG, "添加 7.0 文件权限");
        Uri uri = Uri.fromFile(videoFile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0 以上通过 FileProvider 共享文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //注意和Manifest的android:authorities保持一致
            uri = FileProvider.getUriForFile(self, self.getApplicationContext().getPackageName() + ".fileprovider", videoFile);
        }
        //指定视频文件输出的位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        //调出启动相机拍摄视频的Activity
        Logger.e(LOG_TAG, "将uri加入启动相机的额外数据");
        Logger.e(LOG_TAG, "启动相机...");
        videoLauncher.launch(intent);
        Logger.e(LOG_TAG, "拍摄中...");
    }

    /**
     * Names the file with FileUtils.fileName and .mp4 in the Movies directory; the field is
     * overwritten, so only the latest capture's file is remembered.
     */
    private void createVideoFile() {
        Logger.e(LOG_TAG, "开始创建视频文件...");
        String name = FileUtils.fileName(null, ".mp4");
        Logger.e(LOG_TAG, "设置视频文件的名称为：" + name);
        videoFile = FileUtils.createFile(self, Environment.DIRECTORY_MOVIES, name);
        Logger.e(LOG_TAG, "设置视频文件的路径为：" + videoFile.getAbsolutePath());
    }

    private void onQrScanned(String data) {
        handleScanResult(scanMode, data);
    }

    /**
     * 使用 Luban 压缩图片
     *
     * @param results 图片地址
     */
    private void compressAndUpload(Uri results) {
        // Compresses with Luban, then answers the single-Uri callback with the compressed file, or
        // with the original Uri on error; fileCallback must be non-null when the listener fires.
        Luban.with(self)
                .load(results)
                .setCompressListener(new OnCompressListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        fileCallback.onReceiveValue(Uri.fromFile(file));
                        fileCallback = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        fileCallback.onReceiveValue(results);
                        fileCallback = null;
                    }
                })
                .launch();
    }

    /**
     * Reads the DATA column of the first row; with no cursor from the resolver the result is an
     * empty string.
     */
    private String getRealPathFromUri(Uri uri) {
        String path = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (null != cursor) {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            path = cursor.getString(idx);
            cursor.close();
        }
        return path;
    }

    /**
     * Example: three images picked with no data string give a three-element array from ClipData; a
     * pick that carries a data string yields a one-element array, replacing any ClipData array.
     * Null data sends null, which the WebView treats as cancel.
     */
    private void extractUris(Intent data) {
        Uri[] results = null;
        if (data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }

        // fileCallbacks must be set here; onGalleryResult calls this only in that case.
        fileCallbacks.onReceiveValue(results);
        fileCallbacks = null;
    }

    /**
     * Holds the activity for toasts, the browser fallback and the install. Retrofit on Android
     * delivers onResponse on the main thread, so copying the body moves to a worker thread.
     */
    private static class ApkDownloadCallback implements Callback<ResponseBody> {
        private final BaseWebView self;
        private final String fileName;
        private final String downloadUrl;

        public ApkDownloadCallback(BaseWebView self, String fileName, String downloadUrl) {
            this.self = self;
            this.fileName = fileName;
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
            ResponseBody body = response.body();
            if (body == null) {
                self.showToast("下载链接异常，无法下载.");
                self.runOnUiThread(() ->
                        self.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                );
                return;
            }
            // The target file is created under Downloads before the copy starts, named from the
            // URL.
            File newFile = FileUtils.createFile(self, Environment.DIRECTORY_DOWNLOADS, fileName);
            new Thread(() -> {
                try (InputStream is = body.byteStream();
                     OutputStream fos = new FileOutputStream(newFile)) {//设置本地文件路径
                    // 通过循环将网络文件写入到本地文件
                    int len = 0;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    byte[] buf = new byte[1024 * 8]; // 8kb
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    is.close();
                    // Once the copy completes, the installer is started and the activity finished.
                    self.runOnUiThread(() -> {
                        FileUtils.install(self, newFile); // 下载完成打开安装
                        self.finish();
                    });
                } catch (Exception e) {
                    // Any failure while copying falls back to opening the URL in a browser.
                    self.runOnUiThread(() ->
                            self.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                    );
                }
            }).start();
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A network failure only shows a toast; there is no browser fallback on this path.
            self.showToast("下载链接失效，请联系管理员");
        }
    }

    /**
     * Reloads package data if needed, because versionCode and appName are passed to
     * VersionUpdateHelp with the api_version string.
     */
    private void forceUpdateCheck() {
        if (packageInfo == null) loadPackageInfo();
        VersionUpdateHelp.forceUpdate(self, getString(R.string.api_version), versionCode, appName);
    }

    /**
     * Answers the stored prompt. A denial is sent at once; a grant is sent only when GPS is on,
     * otherwise the hint dialog leaves the answer to the settings screen or its Cancel button.
     */
    private void allowGeolocation(boolean allowed) {
        if (null == self.geoCallback) return;
        if (null == self.geoOrigin) self.geoOrigin = "";
        Logger.e(LOG_TAG, "allowRequestGeolocation: " + allowed);
        if (allowed) {
            if (isGpsEnabled()) {
                self.geoCallback.invoke(self.geoOrigin, true, true);
            } else {
                showLocationPermissionHint();
            }
        } else {
            self.geoCallback.invoke(self.geoOrigin, false, true);
        }
    }

    private void onGeoDenied(DialogInterface dialog, int which) {
        allowGeolocation(false);
    }

    /**
     * Asks for fine and coarse location together; onLocationPermissionResult needs both.
     */
    private void requestLocationPermission() {
        PermissionX.init(self)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(BaseWebView::showLocationRationale)
                .onForwardToSettings(BaseWebView::showLocationSettingsTip)
                .request((isAllGranted, grantedList, deniedList) -> onLocationPermissionResult(isAllGranted, grantedList, deniedList));
    }

    /**
     * Finds the wxpay view, applies the shared configuration, then replaces its client so payment
     * redirects stay here: tenpay pages reload with the Referer, pay-scheme links open the
     * external app, and anything else goes to the main WebView.
     */
    private void initWxPayWebView() {
        wxPayView = findViewById(R.id.wxpay);
        configureWebView(wxPayView);
        wxPayView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("://wx.tenpay.com")) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", getHomeUrl());
                    view.loadUrl(url, headers);
                    return true;
                } else if (url.contains("weixin://wap/pay") ||
                        url.contains("://weixin/wap/pay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Non-payment URLs go back to the main view, with the bridge set for their host
                // first.
                exposeBridgeFor(webView, url);
                webView.loadUrl(url);
                return true;
            }
        });
    }

}
