/*
 * Stand-in for the yzq zxing scanner library's decode callback, which no registry here serves.
 */
package com.yzq.zxinglibrary.decode;

import com.google.zxing.Result;

public interface d {
    /** No code was found. */
    void a();

    /** A code was decoded. */
    void b(Result result);
}
