/*
 * Drives the update check and page downloads against a local MockWebServer, which answers in the
 * order responses were queued. Each install intent is checked against the bytes written to the
 * app's Downloads folder.
 */
package com.fenberel.app;

import static com.fenberel.app.Apps.await;
import static com.fenberel.app.Apps.nextStarted;
import static com.fenberel.app.Apps.refusePermission;
import static com.fenberel.app.Apps.settle;
import static com.fenberel.app.Apps.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The update check, and APK downloads from the page. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final byte[] APK = {'P', 'K', 3, 4, 42};
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The install Uri ends in the file name, so its last segment locates the saved APK for a
     * byte-for-byte comparison.
     */
    private static byte[] installed(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File dir = Apps.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return Files.readAllBytes(new File(dir, install.getData().getLastPathSegment()).toPath());
    }

    @Test
    public void newerVersionForcesUpdateAndSameVersionDoesNothing() throws Exception {
        // api_version names port 8765 on this machine
        server.start(InetAddress.getByName("localhost"), 8765);
        // The first queued response answers the version check with code 2, above the app's 1. The
        // second serves the APK download.
        server.enqueue(new MockResponse().setBody("{\"versionCode\": 2, \"versionName\": \"1.0.1\", \"downloadUrl\": \""
                + server.url("/app.apk") + "\", \"content\": \"修复问题\"}"));
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)));
        start();
        // The dialog appears only after the network callback, so the test waits for it.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        assertTrue(await(() -> (install[0] = nextStarted()) != null));
        assertArrayEquals(APK, installed(install[0]));
        assertTrue(dialog.isShowing()); // a forced update stays until installed

        // Clearing dialogs lets the final null check see only what the second start opens.
        ShadowDialog.reset();
        server.enqueue(new MockResponse().setBody("{\"versionCode\": 1, \"versionName\": \"1.0.0\"}"));
        start();
        // Three requests are expected: version, APK, then the second version check. settle then
        // lets that callback run before the check that no dialog appeared.
        assertTrue(await(() -> server.getRequestCount() == 3));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pageDownloadInstallsAndRefusedPermissionOpensBrowser() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)));
        String url = server.url("/files/app.apk").toString();
        MainActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fires the web view's download listener as a page link to an APK would. With storage
        // granted, the file is fetched and installed, and the page is expected to finish
        // afterwards.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "", "", "", APK.length);
        Intent[] install = new Intent[1];
        assertTrue(await(() -> (install[0] = nextStarted()) != null));
        assertArrayEquals(APK, installed(install[0]));
        assertTrue(activity.isFinishing());

        // A 404 for the same URL must fall back to an ACTION_VIEW of the original address with no
        // MIME type, leaving it to another app.
        server.enqueue(new MockResponse().setResponseCode(404));
        shadowOf(start().webView).getDownloadListener().onDownloadStart(url, "", "", "", APK.length);
        assertTrue(await(() -> (install[0] = nextStarted()) != null));
        assertEquals(url, install[0].getDataString());
        assertNull(install[0].getType());

        // With storage denied and the reason dialog refused, the link still opens as a plain view
        // intent.
        shadowOf(Apps.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity refused = start();
        shadowOf(refused.webView).getDownloadListener().onDownloadStart(url, "", "", "", APK.length);
        refusePermission();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }
}
