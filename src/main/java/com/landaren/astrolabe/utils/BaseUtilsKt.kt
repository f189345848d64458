/*
 * Supplies top-level helpers shared by the utilities: MD5 hex hashing, GMT timestamps,
 * process-name lookup, a main-thread check, a catch-all wrapper that returns a default, and a poll
 * for this process's not-responding state. Failures become fallback values instead of exceptions.
 */
@file:JvmName("BaseUtilsKt")

package com.landaren.astrolabe.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import android.util.Log

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val TAG = "BaseUtils"

internal fun md5(content: String): String {
    val reportId = Device.App.reportId
    return try {
        val messageDigest = MessageDigest.getInstance("MD5")
        val digest = messageDigest.digest(content.toByteArray())
        val sb = StringBuilder(digest.size * 2)
        // Each byte becomes two lowercase hex digits. A byte 0x05 gives "5", which is padded to
        // "05". A negative byte such as -128 sign-extends to "ffffff80" and also gets the prefix
        // because it is below 0x10, and keeping the last two characters yields "80".
        for (b in digest) {
            var hexString = Integer.toHexString(b.toInt())
            if (b < 0x10) {
                hexString = "0$hexString"
            }
            sb.append(hexString.substring(hexString.length - 2))
        }
        sb.toString()
    } catch (throwable: Throwable) {
        Log.e(TAG, "Throwable:$throwable")
        // If hashing fails, the reportId read above is returned instead of a digest.
        reportId
    }
}

internal fun getLocalTimestamp(): String {
    return try {
        // Second precision only, with a literal Z after forcing GMT, and any exception yields an
        // empty string.
        val df = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH)
        df.timeZone = TimeZone.getTimeZone("GMT")
        df.format(Date())
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

internal fun getCurrentProcessName(): String {
    // Using reflection since ActivityThread is an internal API
    val processName: String
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // On API 28 and above the public method is used. Older versions go through ActivityThread
        // and end with an empty string if the lookup fails or returns a non-String.
        processName = Application.getProcessName()
    } else {
        try {
            @SuppressLint("PrivateApi") val activityThread = Class.forName(
                "android.app.ActivityThread", false,
                Application::class.java.classLoader
            )
            val getProcessName = activityThread.getDeclaredMethod("currentProcessName")
            getProcessName.isAccessible = true
            val name = getProcessName.invoke(null)
            if (name is String) {
                return name
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Fallback in case this fails for some reason
        processName = ""
    }
    return processName
}


fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

/**
 * Inlined at each call site, so any Throwable from doAction is logged and default is returned.
 */
internal inline fun <T> runSafely(default: T, doAction: () -> T): T {
    var ret = default
    try {
        ret = doAction()
    } catch (throwable: Throwable) {
        Log.e(TAG, "Throwable:$throwable")
    }

    return ret
}



internal fun getProcessErrorInfo(context: Context?): ActivityManager.ProcessErrorStateInfo? {
    if (context == null) {
        return null
    }

    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
    if (activityManager is ActivityManager) {
        val myPid = android.os.Process.myPid()
        // Polls up to 30 times, sleeping 500 ms between tries, so it can block the caller for
        // about 15 seconds before returning null.
        for (i in 0..29) {
            val errorInfoList = activityManager.processesInErrorState
            if (errorInfoList != null) {
                for (errorInfo in errorInfoList) {
                    if (errorInfo.pid == myPid &&
                        errorInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                    ) {
                        return errorInfo
                    }
                }
            }
            try {
                Thread.sleep(500)
            } catch (e: Exception) {
            }
        }
    }
    return null
}
