package com.fenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.permissionx.guolindev.dialog.RationaleDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helpers: a started app past the privacy dialog, and waiting for work on other threads. */
final class Apps {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity as a later run starts it (policy agreed before), with these permissions granted. */
    static ActivityController<MainActivity> launch(Intent intent, String... granted) {
        try {
            // FileProvider keeps its roots in a static cache: each test has new storage folders
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (String group : new String[]{"STORAGE", "CAMERA", "LOCATION"}) {
            // PermissionX's reason dialog shows each permission group's label
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = "android.permission-group." + group;
            info.labelRes = R.string.app_name;
            shadowOf(app().getPackageManager()).addPermissionGroupInfo(info);
        }
        app().getSharedPreferences("app_sp", Context.MODE_PRIVATE).edit().putBoolean("showUMengPolicy", false).commit();
        shadowOf(app()).grantPermissions(granted);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity start(String... granted) {
        return launch(new Intent(app(), MainActivity.class), granted).get();
    }

    /** Runs the main looper until the condition holds, while other threads work; false after 10 s. */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Gives other threads half a second, then runs what they posted to the main looper. */
    static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The last JavaScript or URL that the page's web view was given. */
    static String lastUrl(BaseWebView activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /** Refuses in PermissionX's reason dialog. */
    static void refusePermission() {
        await(() -> ShadowDialog.getLatestDialog() instanceof RationaleDialog);
        ((RationaleDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app whose activity takes this intent. */
    static void handledBy(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "com.example.handler.Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
