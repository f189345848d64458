package com.landaren.aerial.core.utils

import android.util.Log

internal object LogUtil {

    /**
     * Defaults to ERROR, so d and v stay silent until setLevel raises the level to DEBUG (2) or
     * VERBOSE (3).
     */
    private var level = ERROR

    private const val TAG = "[Aerial-log]"

    /** Debug level. */
    const val DEBUG = 2

    /** Error level. */
    const val ERROR = 1

    /** Verbose level. */
    const val VERBOSE = 3



    fun setLevel(level: Int) {
        this.level = level
    }
    /**
     * @param msg The message you would like logged.
     */
    fun d(msg: String) {
        if (level >= DEBUG) {
            Log.d(TAG, msg)
        }
    }

    /**
     * @param msg The message you would like logged.
     */
    fun e(msg: String): Int {
        return Log.e(TAG, msg)
    }

    /**
     * @param msg The message you would like logged.
     */
    fun v(msg: String) {
        if (level >= VERBOSE) {
            Log.v(TAG, msg)
        }
    }
}
