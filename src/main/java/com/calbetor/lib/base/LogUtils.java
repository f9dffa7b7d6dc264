/*
 * Sends info-level messages to the Android log under one fixed tag.
 */
package com.calbetor.lib.base;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "calbetor";

    public static void myLogi(String msg) {
        Log.i(TAG, msg);
    }
}
