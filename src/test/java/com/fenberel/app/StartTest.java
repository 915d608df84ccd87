/*
 * Checks both kinds of launch. On the first, UMengPolicyDialog shows and no WebView exists until
 * the user agrees. Agreeing closes the dialog, stores showUMengPolicy as false, loads home_url and
 * shows the progress bar while loading. A second activity, built after ShadowDialog.reset, finds
 * the stored flag, shows no dialog and loads home_url straight away.
 */
package com.fenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.umeng.soexample.policy.UMengPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAsksForPolicyThenLaterRunsLoadHome() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UMengPolicyDialog);
        // The webView field stays null until the policy is accepted.
        assertNull(first.webView);

        dialog.findViewById(R.id.policy_agree).performClick();
        assertFalse(dialog.isShowing());
        // The read defaults to true, so false proves the click wrote the flag.
        assertFalse(first.prefs.getBoolean("showUMengPolicy", true));
        WebView web = first.findViewById(R.id.webView);
        assertEquals(first.getString(R.string.home_url), shadowOf(web).getLastLoadedUrl());
        View progress = first.findViewById(R.id.progressBar);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        // The bar is checked after 1.5 s of main-looper time, so any hide posted with a delay up
        // to that has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, progress.getVisibility());

        // Clearing the shadow's record means getLatestDialog returns null unless the second launch
        // opens a dialog of its own.
        ShadowDialog.reset();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(later.getString(R.string.home_url), shadowOf(later.webView).getLastLoadedUrl());
    }
}
