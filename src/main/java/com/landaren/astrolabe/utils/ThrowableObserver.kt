/*
 * Receives forwarded throwables on the Handler it supplies.
 */
package com.landaren.astrolabe.utils

import android.os.Handler

/**
 * 用于通知外部异常
 * */
interface ThrowableObserver {
    fun getThreadHandler():Handler?
    fun notifyThrowable(thread: Thread, throwable: Throwable)
}
