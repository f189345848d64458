/*
 * Sends debug, info, warning and error messages to Android's Log under one shared tag, so this
 * SDK's output can be filtered together.
 */
package com.landaren.platform.oaidkit.util

import android.util.Log

object LogUtil {
    private const val TAG = "OAID-KIT"
    fun d(msg: String) = Log.d(TAG, msg)
    fun i(msg: String) = Log.i(TAG, msg)
    fun w(msg: String) = Log.w(TAG, msg)
    fun w(msg: String, tr: Throwable) = Log.w(TAG, msg, tr)
    fun e(msg: String, tr: Throwable) = Log.e(TAG, msg, tr)
}
