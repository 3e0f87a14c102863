/*
 * Thin wrappers that send debug and error messages to the Android log under one fixed tag.
 */
package com.evsavel.common.util;

import android.util.Log;

public class LoggerUtils {

    private static final String TAG = "Gift3";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
