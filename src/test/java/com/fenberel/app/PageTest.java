/*
 * Covers the page's web view clients and bridge: URL interception by scheme and host, and the
 * geolocation prompt with its permission and GPS-settings detours. It also covers the file
 * chooser's camera and gallery paths, back-key handling and notification taps. Each test starts
 * MainActivity past the privacy dialog and reads outcomes from shadows: the last loaded URL,
 * started intents, toasts and the callbacks handed to the chrome client.
 */
package com.fenberel.app;

import static com.fenberel.app.Apps.await;
import static com.fenberel.app.Apps.handledBy;
import static com.fenberel.app.Apps.lastUrl;
import static com.fenberel.app.Apps.nextStarted;
import static com.fenberel.app.Apps.refusePermission;
import static com.fenberel.app.Apps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Links, location, file chooser, bridge calls, back key, notification. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Dialogs are shown through posted main-thread work, so the looper is idled before taking the
     * latest one.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void eachKindOfLinkGoesWhereItShould() {
        MainActivity page = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView web = page.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();

        String taobao = "tbopen://m.taobao.com/tbopen/index.html";
        // An app scheme with no handler is still consumed, and nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(web, taobao));
        assertNull(nextStarted());
        handledBy(new Intent(Intent.ACTION_VIEW, Uri.parse(taobao)).addCategory(Intent.CATEGORY_BROWSABLE));
        // Once an app accepts the browsable view intent, the same link starts it with the original
        // data.
        client.shouldOverrideUrlLoading(web, taobao);
        assertEquals(taobao, nextStarted().getDataString());

        // WeChat authorisation links are not loaded. Instead, the page receives a
        // javascript:loginResult( call once the main looper runs.
        client.shouldOverrideUrlLoading(web, "https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastUrl(page).startsWith("javascript:loginResult("));

        // Port 1 on localhost refuses connections, so an APK link there ends in the invalid-link
        // toast.
        client.shouldOverrideUrlLoading(web, "http://localhost:1/files/app.apk");
        assertTrue(await(() -> "下载链接失效，请联系管理员".equals(ShadowToast.getTextOfLatestToast())));

        client.shouldOverrideUrlLoading(web, "https://api.map.baidu.com/direction?origin=A&destination=B&mode=driving&region=R");
        Intent map = nextStarted();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        assertTrue(map.getDataString().startsWith("bdapp://map/direction?origin=A&destination=B&mode=driving"));
        client.shouldOverrideUrlLoading(web, "https://api.map.baidu.com/marker?location=39.9,116.4&content=Here");
        assertTrue(nextStarted().getDataString().contains("destination=latlng:39.9,116.4|name:Here"));

        // tel: opens the dialer with the number filled in instead of placing a call.
        client.shouldOverrideUrlLoading(web, "tel:10086");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        // Payment checkout pages load in the separate wxPayView with the home URL as Referer, and
        // that view gets no bridge.
        client.shouldOverrideUrlLoading(web, pay);
        assertEquals(pay, shadowOf(page.wxPayView).getLastLoadedUrl());
        assertEquals(page.getString(R.string.home_url), shadowOf(page.wxPayView).getLastAdditionalHttpHeaders().get("Referer"));
        assertNull(shadowOf(page.wxPayView).getJavascriptInterface("android"));

        client.shouldOverrideUrlLoading(web, "https://example.org/next");
        assertEquals("https://example.org/next", lastUrl(page));
        assertNull(shadowOf(web).getJavascriptInterface("android")); // other sites get no bridge
        // Pages under home_url get the bridge back, bound to the activity itself.
        client.shouldOverrideUrlLoading(web, page.getString(R.string.home_url) + "mine");
        assertSame(page, shadowOf(web).getJavascriptInterface("android"));
    }

    @Test
    public void locationIsAskedThenAnswered() {
        MainActivity page = start();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        LocationManager location = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        List<Boolean> answers = new ArrayList<>();

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every prompt must be answered exactly once, and the four answers are checked in order at
        // the end.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        // First round: GPS is on and the user agrees, then refuses the runtime permission, so the
        // page gets false.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        refusePermission();
        shadowOf(Apps.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        // With location granted, agreeing gives true, and the next prompt's negative button gives
        // false.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS off, agreeing leads to a second dialog whose positive button opens the location
        // source settings for a result.
        chrome.onGeolocationPermissionsShowPrompt("https://example.org", (origin, allow, retain) -> answers.add(allow));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 设置: GPS is off
        dialog();
        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The answer after returning is true even with RESULT_CANCELED, because the provider was
        // switched on first. The outcome rests on GPS state, not on the result code.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null); // as the settings screen returns
        assertEquals(List.of(false, true, false, true), answers);
    }

    @Test
    public void fileChooserGivesPageTheFileOrNull() {
        MainActivity page = start();
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();

        // Each chooser call must hand back exactly one answer, null when no file results.
        chrome.onShowFileChooser(page.webView, answers::add, null);
        // Item 0 is the camera; refusing its permission answers null.
        dialog().getListView().performItemClick(null, 0, 0); // 相机, permission refused
        refusePermission();
        assertEquals(1, answers.size());
        shadowOf(Apps.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(page.webView, answers::add, null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
        chrome.onShowFileChooser(page.webView, answers::add, null);
        // With permissions granted but no app for ACTION_IMAGE_CAPTURE, choosing the camera still
        // answers null.
        dialog().getListView().performItemClick(null, 0, 0); // 相机, with no camera app
        assertEquals(3, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertNull(answers.get(2));

        handledBy(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        chrome.onShowFileChooser(page.webView, answers::add, null);
        dialog().getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        // The photo Uri is created before the camera starts and passed as EXTRA_OUTPUT. A
        // RESULT_OK with no data then answers with that Uri.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo, answers.get(3)[0]);

        handledBy(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        chrome.onShowFileChooser(page.webView, answers::add, null);
        // Item 1 is the gallery; the picked item's data Uri goes to the page.
        dialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(4)[0]);
    }

    @Test
    public void bridgeCallsAndBackKey() {
        MainActivity page = start();
        // Bridge getters are expected to report version code 1 and name 1.0.0.
        assertEquals(1, page.versionCode());
        assertEquals("1.0.0", page.versionName());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Leaving for another site first removes the bridge, so the later check shows that going
        // back restores it.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://example.org/next");
        // Two history entries let the web view go back, so the first back key calls goBack once.
        shadowOf(page.webView).pushEntryToHistory(page.getString(R.string.home_url));
        shadowOf(page.webView).pushEntryToHistory("https://example.org/next");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertSame(page, shadowOf(page.webView).getJavascriptInterface("android")); // back on the app's own page

        page.canGoBack(false); // the page keeps its own history
        // With the page handling its own history, back no longer calls goBack and instead shows
        // the press-again-to-exit toast.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertTrue(await(() -> "再按一次退出".equals(ShadowToast.getTextOfLatestToast())));
        // Two idle seconds let the exit window lapse. The next press only re-arms it, and the
        // press after that, within the window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());

        MainActivity other = start();
        // closePage finishes the activity directly.
        other.closePage();
        assertTrue(other.isFinishing());
    }

    @Test
    public void notificationOpensItsPage() {
        MainActivity page = start();
        // The notification's content intent is read back from its PendingIntent. Launching
        // MainActivity with that intent must load the notification's URL.
        page.showNotification("通知", "新消息", "https://example.org/notice");
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity opened = Apps.launch(tap).get();
        assertEquals("https://example.org/notice", lastUrl(opened));
    }
}
