/*
 * Adapts xCrash's logger interface to the APM ILogger so xCrash messages reach the same output.
 * Each call turns a null tag or message into an empty string, since ILogger takes non-null
 * strings.
 */
package com.landaren.astrolabe.crash_plugin.logger

import com.landaren.astrolabe.log.ILogger
import xcrash.ILogger as XCrashLogger

/**
 * Routes xCrash's own log lines into the APM logger.
 */
internal class LoggerImpl(private val logger: ILogger) : XCrashLogger {

    override fun v(tag: String?, msg: String?) = logger.v(tag ?: "", msg ?: "")

    /**
     * ILogger has no overload taking a null throwable, so without one the message goes through the
     * two-argument form rather than being dropped; the same choice repeats for each level below.
     */
    override fun v(tag: String?, msg: String?, tr: Throwable?) =
        if (tr == null) logger.v(tag ?: "", msg ?: "") else logger.v(tag ?: "", msg ?: "", tr)

    override fun d(tag: String?, msg: String?) = logger.d(tag ?: "", msg ?: "")

    override fun d(tag: String?, msg: String?, tr: Throwable?) =
        if (tr == null) logger.d(tag ?: "", msg ?: "") else logger.d(tag ?: "", msg ?: "", tr)

    override fun i(tag: String?, msg: String?) = logger.i(tag ?: "", msg ?: "")

    override fun i(tag: String?, msg: String?, tr: Throwable?) =
        if (tr == null) logger.i(tag ?: "", msg ?: "") else logger.i(tag ?: "", msg ?: "", tr)

    override fun w(tag: String?, msg: String?) = logger.w(tag ?: "", msg ?: "")

    override fun w(tag: String?, msg: String?, tr: Throwable?) =
        if (tr == null) logger.w(tag ?: "", msg ?: "") else logger.w(tag ?: "", msg ?: "", tr)

    override fun e(tag: String?, msg: String?) = logger.e(tag ?: "", msg ?: "")

    override fun e(tag: String?, msg: String?, tr: Throwable?) =
        if (tr == null) logger.e(tag ?: "", msg ?: "") else logger.e(tag ?: "", msg ?: "", tr)
}
