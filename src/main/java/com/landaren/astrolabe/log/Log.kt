/*
 * Each logging call checks one shared enable flag before passing its arguments unchanged to
 * android.util.Log, so output can be switched at runtime without callers changing.
 */
package com.landaren.astrolabe.log

/**
 * Logcat output of the APM code. It stays silent until setEnable(true), which Astrolabe calls with
 * the provider's isLogcatOpen flag.
 */
class Log : ILogger {

    /**
     * Volatile so a value written by setEnable on one thread is seen by logging calls on others;
     * it starts false, so nothing prints before it is set.
     */
    @Volatile
    private var enable = false

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    /**
     * A disabled logger skips the logcat call, though callers still build the message string.
     */
    override fun v(tag: String, msg: String) {
        if (enable) android.util.Log.v(tag, msg)
    }

    override fun v(tag: String, msg: String, tr: Throwable) {
        if (enable) android.util.Log.v(tag, msg, tr)
    }

    override fun d(tag: String, msg: String) {
        if (enable) android.util.Log.d(tag, msg)
    }

    override fun d(tag: String, msg: String, tr: Throwable) {
        if (enable) android.util.Log.d(tag, msg, tr)
    }

    override fun i(tag: String, msg: String) {
        if (enable) android.util.Log.i(tag, msg)
    }

    override fun i(tag: String, msg: String, tr: Throwable) {
        if (enable) android.util.Log.i(tag, msg, tr)
    }

    override fun w(tag: String, msg: String) {
        if (enable) android.util.Log.w(tag, msg)
    }

    override fun w(tag: String, msg: String, tr: Throwable) {
        if (enable) android.util.Log.w(tag, msg, tr)
    }

    override fun e(tag: String, msg: String) {
        if (enable) android.util.Log.e(tag, msg)
    }

    override fun e(tag: String, msg: String, tr: Throwable) {
        if (enable) android.util.Log.e(tag, msg, tr)
    }
}

/**
 * The shared logger of the log package.
 */
fun getLog(): Log = log
