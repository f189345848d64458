package com.landaren.myssdk.share.utils

import android.util.Log

/**
 * 米游社分享的日志, under the tag "MysShare" unless one is given.
 */
object LogUtils {
    private const val TAG = "MysShare"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
