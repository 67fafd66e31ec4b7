/*
 * Thin wrappers that send debug messages and warnings with exceptions to the Android log under one
 * fixed tag.
 */
package com.weltania.android.utils;

import android.util.Log;

/**
 * SDK 日志.
 */
public class BRLogger {

    private static final String TAG = "WELTANIA";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void w(Throwable e, String msg) {
        Log.w(TAG, msg, e);
    }
}
