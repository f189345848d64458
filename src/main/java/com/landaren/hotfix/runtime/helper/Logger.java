/*
 * Sends error, warning and verbose messages to Android's Log under the single tag Elekto.
 */
package com.landaren.hotfix.runtime.helper;

import android.util.Log;

public class Logger {

    private static final String TAG = "Elekto";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
