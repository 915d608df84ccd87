/*
 * Worker thread that fetches an image through Glide, turns its ARGB pixels into a luminance
 * source, binarises it and asks ZXing to decode any supported barcode format with TRY_HARDER.
 * Exactly one callback runs, and it runs on this thread, not the main one.
 */
package com.fenberel.utils.decodeimg;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.decode.DecodeImgCallback;

import java.util.Collections;

/**
 * 下载图片并识别其中的二维码: 成功回调 onImageDecodeSuccess, 失败回调 onImageDecodeFailed
 */
public class QRCodeDecoderThread extends Thread {

    private final Context context;
    private final String imageUrl;
    private final DecodeImgCallback callback;

    public QRCodeDecoderThread(Context context, String imageUrl, DecodeImgCallback callback) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public void run() {
        Result result;
        try {
            // submit().get() blocks until Glide has the bitmap, which is why this work lives on
            // its own thread.
            Bitmap bitmap = Glide.with(context).asBitmap().load(imageUrl).submit().get();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            result = new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (Exception e) {
            callback.onImageDecodeFailed();
            return;
        }
        // Called outside the try, so an exception from the success callback is not reported as a
        // decode failure.
        callback.onImageDecodeSuccess(result);
    }
}
