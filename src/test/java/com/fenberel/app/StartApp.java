/*
 * Runs the app once under Robolectric and prints the visible text of the privacy dialog, the first
 * URL the page loads and, if one appears, the next dialog. After agreeing to the policy it waits a
 * bounded time for a newer dialog.
 */
package com.fenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here, and prints what it shows (README: "Start").
 * Not part of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog();
        print("隐私弹窗", policy.getWindow().getDecorView());
        policy.findViewById(R.id.policy_agree).performClick();
        System.out.println("网页: " + shadowOf(app.webView).getLastLoadedUrl());
        // Up to 30 rounds, each advancing the looper clock 200 ms and sleeping 100 ms of real
        // time, so the wait is at most 6 s of looper time and 3 s of real time; the sleep lets
        // work on other threads progress.
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog() == policy; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // If the policy dialog is still the latest, no second dialog showed within the wait and
        // nothing more is printed.
        if (ShadowDialog.getLatestDialog() != policy) {
            print("更新弹窗", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first, skipping null and non-visible views together with all their
     * children, and prints each non-empty TextView under the same label.
     */
    private static void print(String what, View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(what + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(what, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
