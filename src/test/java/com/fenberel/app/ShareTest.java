package com.fenberel.app;

import static com.fenberel.app.Apps.lastUrl;
import static com.fenberel.app.Apps.launch;
import static com.fenberel.app.Apps.nextStarted;
import static com.fenberel.app.Apps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Jobs 10, 11 and 12: share, sign-in and WeChat mini programs, called from the page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void noUser() {
        UMShareAPI.setPlatformInfo(null);
    }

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
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(lastUrl(page).contains("分享完成"));

        page.shareWithEmoji("QQ", "https://example.org/a.gif");
        idle();
        assertEquals("该平台暂不支持此分享", ShadowToast.getTextOfLatestToast());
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
