/*
 * Bridges Kotlin logging calls to a native logger loaded with System.loadLibrary. init loads the
 * library once, opens it with a LogConfig and pushes size, retention and level settings,
 * converting megabytes and days into bytes and seconds. Apart from logOpen, every native call is
 * gated by two flags, sSoLoaded and enable, and returns early until both are true. The v, d, i, w,
 * e and f overloads all funnel into write with the level's integer value, an empty module unless
 * one is given, and any Throwable's stack trace appended to the message.
 */
package com.landaren.astrolabe.log.milog

import android.util.Log
import com.landaren.astrolabe.log.ILogger
import com.landaren.astrolabe.log.track.LogTrackManager
import com.landaren.astrolabe.utils.DataUtils

class MiLog : ILogger {
    companion object {
        private const val TAG = "MiLog"
        const val LOG_SUFFIX = "milog"
    }

    /**
     * Written only inside the synchronized init but read without the lock by every guard, so it is
     * volatile and other threads see the change.
     */
    @Volatile
    private var sSoLoaded = false
    /**
     * Starts false, and the settings in init pass through the same guard, so setEnable(true) must
     * come before init or those settings are skipped.
     */
    private var enable = false

    @Synchronized
    fun init(config: LogConfig) {
        try {
            // Becomes true only after both loadLibrary and logOpen return, so a failure in either
            // leaves it false and a later init tries again.
            if (!sSoLoaded) {
                System.loadLibrary("mihoyo_log")
                logOpen(config)
                sSoLoaded = true

                setMaxSingleFileSize(DataUtils.mbToBytes(config.getMaxSingleFileSize()))
                // Applied only when positive, so the config default of 0 leaves the native limit
                // untouched.
                if (config.getDebugMaxTotalFileSize() > 0)
                    setMaxLogByteSizeLimit(DataUtils.mbToBytes(config.getDebugMaxTotalFileSize()))
                setEliminativePolicy(
                    DataUtils.dayToSecond(config.getMaxRetainDays()),
                    DataUtils.mbToBytes(config.getMaxTotalFileSize())
                )
                setLevel(config.getLogLevel())
                LogTrackManager.debugReport("log_inited")
            } else {
                Log.i(TAG, "MiLog has been initialized")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            LogTrackManager.report("log_inited_error", t)
        }
    }

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun flush() {
        if (!sSoLoaded || !enable) {
            return
        }
        logFlush()
    }

    fun newFlushFile() {
        if (!sSoLoaded || !enable) {
            return
        }
        logNewFlushFile()
    }

    fun close() {
        if (!sSoLoaded || !enable) {
            return
        }
        logClose()
    }

    private fun setLevel(level: LogLevel) {
        if (!sSoLoaded || !enable) {
            return
        }
        logSetLevel(level.value)
    }

    /**
     * Falls back to kMLevelDebug when the library is not loaded or logging is not enabled, without
     * asking the native side.
     */
    fun getLevel(): LogLevel {
        if (!sSoLoaded || !enable) {
            return LogLevel.kMLevelDebug
        }
        return LogLevel.fromInt(logGetLevel())
    }

    private fun setConsoleLog(is_open: Boolean) {
        if (!sSoLoaded || !enable) {
            return
        }
        logSetConsoleLog(is_open)
    }

    private fun setMaxSingleFileSize(maxByteSize: Long) {
        if (!sSoLoaded || !enable) {
            return
        }
        logSetMaxSingleFileSize(maxByteSize)
    }

    private fun setEliminativePolicy(maxRetainSeconds: Long, maxTotalFileSize: Long) {
        if (!sSoLoaded || !enable) {
            return
        }
        logSetEliminativePolicy(maxRetainSeconds, maxTotalFileSize)
    }

    private fun setMaxLogByteSizeLimit(maxByteSize: Long) {
        if (!sSoLoaded || !enable) {
            return
        }
        logSetMaxLogByteSizeLimit(maxByteSize)
    }

    /**
     * Every level method ends here, and when either flag is false the message is dropped rather
     * than queued.
     */
    private fun write(level: Int, module: String, tag: String, msg: String) {
        if (!sSoLoaded || !enable) {
            return
        }
        logWrite(level, module, tag, msg)
    }

    override fun v(tag: String, msg: String) = write(LogLevel.kMLevelVerbose.value, "", tag, msg)
    /**
     * The stack trace is appended directly after msg, with no separator added here.
     */
    override fun v(tag: String, msg: String, tr: Throwable) =
        write(LogLevel.kMLevelVerbose.value, "", tag, msg + Log.getStackTraceString(tr))

    /**
     * The module overloads carry no override, so they belong to MiLog alone and are reachable only
     * through a MiLog reference.
     */
    fun v(module: String, tag: String, msg: String) =
        write(LogLevel.kMLevelVerbose.value, module, tag, msg)

    override fun d(tag: String, msg: String) =
        write(LogLevel.kMLevelDebug.value, "", tag, msg)

    override fun d(tag: String, msg: String, tr: Throwable) =
        write(LogLevel.kMLevelDebug.value, "", tag, msg + Log.getStackTraceString(tr))

    fun d(module: String, tag: String, msg: String) =
        write(LogLevel.kMLevelDebug.value, module, tag, msg)

    override fun i(tag: String, msg: String) =
        write(LogLevel.kMLevelInfo.value, "", tag, msg)

    override fun i(tag: String, msg: String, tr: Throwable) =
        write(LogLevel.kMLevelInfo.value, "", tag, msg + Log.getStackTraceString(tr))

    fun i(module: String, tag: String, msg: String) =
        write(LogLevel.kMLevelInfo.value, module, tag, msg)

    override fun w(tag: String, msg: String) =
        write(LogLevel.kMLevelWarn.value, "", tag, msg)

    override fun w(tag: String, msg: String, tr: Throwable) =
        write(LogLevel.kMLevelWarn.value, "", tag, msg + Log.getStackTraceString(tr))

    fun w(module: String, tag: String, msg: String) =
        write(LogLevel.kMLevelWarn.value, module, tag, msg)

    override fun e(tag: String, msg: String) =
        write(LogLevel.kMLevelError.value, "", tag, msg)

    override fun e(tag: String, msg: String, tr: Throwable) =
        write(LogLevel.kMLevelError.value, "", tag, msg + Log.getStackTraceString(tr))

    fun e(module: String, tag: String, msg: String) =
        write(LogLevel.kMLevelError.value, module, tag, msg)

    fun f(tag: String, msg: String) =
        write(LogLevel.kMLevelFatal.value, "", tag, msg)

    fun f(tag: String, msg: String, tr: Throwable) =
        write(LogLevel.kMLevelFatal.value, "", tag, msg + Log.getStackTraceString(tr))

    fun f(module: String, tag: String, msg: String) =
        write(LogLevel.kMLevelFatal.value, module, tag, msg)

    /**
     * Implemented in the library loaded by init, and the sSoLoaded check in each wrapper keeps
     * them from being called before it is loaded.
     */
    private external fun logOpen(config: LogConfig)
    private external fun logFlush()
    private external fun logNewFlushFile()
    private external fun logClose()
    private external fun logSetLevel(level: Int)
    private external fun logGetLevel(): Int
    private external fun logSetConsoleLog(is_open: Boolean)
    private external fun logSetMaxSingleFileSize(maxByteSize: Long)
    private external fun logSetMaxLogByteSizeLimit(maxByteSize: Long)
    private external fun logSetEliminativePolicy(
        maxSeconds: Long,
        maxByteSize: Long
    )

    private external fun logWrite(level: Int, module: String, tag: String, logMessage: String)
}
