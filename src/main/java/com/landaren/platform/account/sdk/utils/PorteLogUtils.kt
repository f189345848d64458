/*
 * Wraps android.util.Log with a switch for each level and a tag built from the calling class,
 * method and line, optionally prefixed by a tag set through init. Each level method checks its
 * allow flag before building the tag, so disabled levels skip the stack walk. The two report
 * methods always build the tag and send the message to PorteH5logUtils.alarm; only their logcat
 * line depends on the matching flag.
 */
package com.landaren.platform.account.sdk.utils

import android.util.Log

object PorteLogUtils {

    /**
     * Flag for whether sent the verbose log.
     */
    var allowV = false

    /**
     * Flag for whether sent the debug log.
     */
    var allowD = false

    /**
     * Flag for whether sent the info log.
     */
    var allowI = true

    /**
     * Flag for whether sent the warning log.
     */
    var allowW = true

    /**
     * Flag for whether sent the error log.
     */
    var allowE = true

    /**
     * Optional prefix set by init; while it is null, generated tags carry no prefix.
     */
    private var tag: String? = null

    fun init(tag: String) {
        this.tag = tag
    }

    private fun generateTag(): String {
        return try {
            // Index 4 skips the stack-trace call itself, generateTag and the PorteLogUtils method
            // that called it, landing on that method's caller; calling generateTag through an
            // extra helper would name the wrong frame.
            val stackTraceElement = Thread.currentThread().stackTrace[4]
            val callerClassName = stackTraceElement.className
            val clzNameIndex = callerClassName.lastIndexOf(".")
            val caller = callerClassName.substring(clzNameIndex + 1)
            var tag = String.format(
                "%s.%s(L:%d)",
                caller,
                stackTraceElement.methodName,
                stackTraceElement.lineNumber
            )
            if (this.tag != null) {
                tag = this.tag + " " + tag
            }

            tag
        } catch (e: Exception) {
            e.printStackTrace()
            "PorteLog"
        }
    }

    fun d(content: String) {
        if (allowD) {
            val tag = generateTag()
            Log.d(tag, content)
        }
    }

    fun d(content: String, tr: Throwable?) {
        if (allowD) {
            Log.d(generateTag(), content, tr)
        }
    }

    fun e(content: String) {
        if (allowE) {
            val tag = generateTag()
            Log.e(tag, content)
        }
    }

    fun reportError(content: String?){
        // Null or empty content produces neither a log line nor an alarm.
        if(content.isNullOrEmpty()){
            return
        }
        val tag = generateTag()
        if (allowE) {
            Log.e(tag, content)
        }
        // The alarm text is the tag and content joined by ", ", sent with tkCode fixed at -1.
        val errorInfoStr = String.format("%s, %s", tag, content)
        PorteH5logUtils.alarm(module = "porte", function = "error", tkCode = -1, tkMessage = errorInfoStr)
    }

    fun e(content: String, tr: Throwable?) {
        if (allowE) {
            val tag = generateTag()
            Log.e(tag, content, tr)
        }
    }

    fun i(content: String) {
        if (allowI) {
            val tag = generateTag()
            Log.i(tag, content)
        }
    }

    fun i(content: String, tr: Throwable?) {
        if (allowI) {
            Log.i(generateTag(), content, tr)
        }
    }

    fun v(content: String) {
        if (allowV) {
            val tag = generateTag()
            Log.v(tag, content)
        }
    }

    fun v(content: String, tr: Throwable?) {
        if (allowV) {
            val tag = generateTag()
            Log.v(tag, content, tr)
        }
    }

    fun w(content: String) {
        if (allowW) {
            val tag = generateTag()
            Log.w(tag, content)
        }
    }

    fun reportWarning(content: String?){
        if(content.isNullOrEmpty()){
            return
        }
        val tag = generateTag()
        if (allowW) {
            Log.w(tag, content)
        }
        val errorInfoStr = String.format("%s, %s", tag, content)
        PorteH5logUtils.alarm(module = "porte", function = "warning", tkCode = -1, tkMessage = errorInfoStr)
    }

    fun w(content: String, tr: Throwable?) {
        if (allowW) {
            val tag = generateTag()
            Log.w(tag, content, tr)
        }
    }

    fun w(tr: Throwable?) {
        if (allowW) {
            Log.w(generateTag(), tr)
        }
    }
}
