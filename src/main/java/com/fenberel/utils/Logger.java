/*
 * Forwards to android.util.Log, turning a null message into the text "null".
 */
package com.fenberel.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
