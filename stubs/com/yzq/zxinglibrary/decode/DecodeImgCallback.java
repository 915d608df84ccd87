/*
 * Stand-in for the yzq zxing scanner library's decode callback, which no registry here serves.
 */
package com.yzq.zxinglibrary.decode;

import com.google.zxing.Result;

public interface DecodeImgCallback {
    /** A code was decoded. */
    void onImageDecodeSuccess(Result result);

    /** No code was found. */
    void onImageDecodeFailed();
}
