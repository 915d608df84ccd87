package com.fenberel.app;

import static com.fenberel.app.Apps.await;
import static com.fenberel.app.Apps.lastUrl;
import static com.fenberel.app.Apps.launch;
import static com.fenberel.app.Apps.nextStarted;
import static com.fenberel.app.Apps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Share, sign-in and WeChat mini programs, called from the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void noUser() {
        // platformInfo is static in UMShareAPI, so clearing it here keeps the account set in
        // signInAnswersThePage from carrying into a later test.
        UMShareAPI.setPlatformInfo(null);
    }

    /**
     * Runs every task queued on the main looper, so posted work such as the page callbacks read
     * next has finished before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webShareReachesShareSheetAndPageGetsResult() {
        ActivityController<MainActivity> controller = launch(new Intent(Apps.app(), MainActivity.class));
        MainActivity page = controller.get();
        page.shareWithWeb("WEIXIN", "标题", "描述", "", "https://example.org/news");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("标题\nhttps://example.org/news", send.getStringExtra(Intent.EXTRA_TEXT));
        idle();
        assertTrue(lastUrl(page).startsWith("javascript:shareResult('{"));
        assertTrue(lastUrl(page).contains("\"status\":true"));

        // back from the other app: the page is told again that the share is done
        page.webView.loadUrl("about:blank");
        // The about:blank load above means the last URL can only hold a message sent after this
        // pause-to-resume cycle, which plays the user coming back from the sharing app.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(lastUrl(page).contains("分享完成"));

        page.shareWithEmoji("QQ", "https://example.org/a.gif");
        idle();
        // An emoji share to QQ ends in this toast rather than in a chooser.
        assertEquals("该平台暂不支持此分享", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedImagesReachShareSheetAsImages() throws Exception {
        MockWebServer server = new MockWebServer();
        // Widths 30 and 40 mark the two responses; MockWebServer hands queued responses out in
        // request order, so the check at the end expects the first response (width 30) at index 0.
        for (int width : new int[]{30, 40}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        }
        MainActivity page = start();
        page.shareWithImages("SINA", "两张图", server.url("/a.png").toString(), server.url("/b.png").toString());
        Intent[] chooser = new Intent[1];
        // The images download off the main thread, so await polls until a chooser has started; the
        // one-element array lets the lambda keep what it found.
        assertTrue(await(() -> (chooser[0] = nextStarted()) != null));
        server.shutdown();
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, images.size());
        for (int i = 0; i < 2; i++) {
            try (InputStream in = page.getContentResolver().openInputStream(images.get(i))) {
                assertEquals(30 + 10 * i, BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    @Test
    public void signInAnswersThePage() {
        MainActivity page = start();
        page.loginOauth("WEIXIN");
        idle();
        assertTrue(lastUrl(page).startsWith("javascript:loginResult('{"));
        assertTrue(lastUrl(page).contains("\"statusCode\":\"102\""));

        UMShareAPI.setPlatformInfo(Collections.singletonMap("name", "小明"));
        page.loginOauth("QQ");
        idle();
        // With info set, getPlatformInfo calls onComplete with that map, which the page passes on
        // as resource alongside statusCode 101.
        assertTrue(lastUrl(page).contains("\"statusCode\":\"101\""));
        assertTrue(lastUrl(page).contains("\"resource\":{\"name\":\"小明\"}"));
    }

    @Test
    public void miniProgramGoesToWeChatSdk() {
        start().launchMin("pages/index", "gh_123", 0);
        // the served WeChat SDK takes the request; with no WeChat app here it goes no further
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq failed for wechat app")));
    }
}
