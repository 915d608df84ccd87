/*
 * Long-press handling for images on the page. A QR PNG drawn here is served by MockWebServer, and
 * the long-press listener is driven with a faked image hit test. The resulting dialogs, toasts,
 * gallery writes and scan results are then checked.
 */
package com.fenberel.app;

import static com.fenberel.app.Apps.await;
import static com.fenberel.app.Apps.lastUrl;
import static com.fenberel.app.Apps.refusePermission;
import static com.fenberel.app.Apps.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** Long press on an image, save to the album, scan a code. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** A PNG of a QR code holding the text, served by the test's server; returns its URL. */
    private String serveQr(String text) throws Exception {
        // Encodes the text into a 200×200 module matrix and paints set modules black and the rest
        // white, giving a clean image for the decoder.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoder sees exactly these pixels; the quality argument has no
        // effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // The server ignores the path and replies in queue order; the length only keeps the two
        // URLs apart.
        return server.url("/qr" + text.length() + ".png").toString();
    }

    private static AlertDialog longPress(WebView web, String imageUrl) {
        ShadowDialog.reset();
        // The faked hit test makes the listener treat the press as being on an image at that URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, imageUrl));
        // The listener must consume the press. The dialog is awaited because decoding runs on
        // another thread.
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void longPressOnQrImageOpensWhatTheCodeSays() throws Exception {
        MainActivity page = start();
        AlertDialog dialog = longPress(page.webView, serveQr("https://example.org/from-qr"));
        // A decoded code adds a second item, and clicking item 1 loads the code's URL into the
        // page.
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("https://example.org/from-qr", lastUrl(page));

        // A WeChat payment code is not opened: a toast names it, and the latest dialog then holds
        // a single item.
        longPress(page.webView, serveQr("wxp://f2f0pay")).getListView().performItemClick(null, 1, 1);
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("微信支付码"));
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals(1, ((AlertDialog) save).getListView().getCount());
    }

    @Test
    public void savedImageBytesGoToTheGallery() throws Exception {
        // Arbitrary bytes; the gallery must receive them unchanged.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        server.enqueue(new MockResponse().setBody(new Buffer().write(image)));
        MainActivity page = start();
        ShadowContentResolver resolver = shadowOf(page.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Captures writes to the Uri the first MediaStore insert is expected to return, so the
        // copied bytes can be read back.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        page.saveImgToAlbum(server.url("/photo.jpg").toString());
        assertTrue(await(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(image, gallery.toByteArray());
        // A RELATIVE_PATH of Pictures shows the MediaStore branch of the save ran.
        assertEquals(Environment.DIRECTORY_PICTURES, resolver.getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void scannedTextReachesPageOrOpens() {
        MainActivity page = start();
        new Thread(page::saoYiSao).start(); // as the page's bridge calls it
        // Refusing camera permission in the reason dialog must end in a refusal toast rather than
        // opening the scanner.
        refusePermission();
        assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您拒绝了程序访问权限")));

        shadowOf(Apps.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String text = "https://example.org/scanned?q=%E4%B8%AD%27";
        // Runs the scan twice. With false, the text goes to the page's saoYiSaoResult function;
        // with true, it is loaded as the address.
        for (boolean open : new boolean[]{false, true}) {
            page.saoYiSao(open);
            ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
            // The scanner returns its text in the codedContent extra.
            shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", text));
            // The condition is always true, so this just idles the main looper once before the
            // last URL is read.
            await(() -> true);
            // the web view decodes %xx in a javascript: address before it runs it
            assertEquals(open ? text : "javascript:saoYiSaoResult('" + text + "')",
                    open ? lastUrl(page) : Uri.decode(lastUrl(page)));
        }
        // Once the scanned external address is loaded, the page no longer exposes the android
        // bridge.
        assertNull(shadowOf(page.webView).getJavascriptInterface("android"));
    }
}
