/*
 * Holds the settings MiLog.init reads to set up the native logger, and the whole object is also
 * passed to the native logOpen call. Each setter returns the same instance so calls can be
 * chained. The string setters keep the prior value when given an empty string. Sizes are whole
 * megabytes and retention is whole days, which MiLog.init converts to bytes and seconds before
 * handing them on.
 */
package com.landaren.astrolabe.log.milog

import android.os.Environment
import android.text.TextUtils
import java.io.File

class LogConfig {
    /**
     * The default folder sits at the root of external storage.
     */
    private var logDir: String = Environment.getExternalStorageDirectory().absolutePath +
            File.separator + "astrolabeLogDir"
    private var namePrefix: String = "log"
    private var pubKey: String = ""
    /**
     * This value and the two total-size limits are converted with DataUtils.mbToBytes in
     * MiLog.init.
     */
    private var maxSingleFileSize: Int = 4 // Default to 4 MB
    private var maxTotalFileSize: Int = 200 // Default to 200 MB
    /**
     * Converted with DataUtils.dayToSecond and sent together with maxTotalFileSize as one
     * eliminative policy.
     */
    private var maxRetainDays: Int = 7 // Default to 7 days
    private var logLevel: LogLevel = LogLevel.kMLevelDebug
    private var lifeCycleId: String = ""
    private var cacheDays: Int = 0
    /**
     * Stays 0 unless set, and MiLog.init applies it only when it is greater than 0.
     */
    private var debugMaxTotalFileSize: Int = 0

    fun setLifeCycleId(lifeCycleId: String): LogConfig {
        this.lifeCycleId = lifeCycleId
        return this
    }

    fun getLifeCycleId(): String = lifeCycleId

    fun setLogDir(logDir: String): LogConfig {
        if (!TextUtils.isEmpty(logDir)) {
            this.logDir = logDir
        }
        return this
    }

    fun getLogDir() = logDir

    fun setNamePrefix(namePrefix: String): LogConfig {
        if (!TextUtils.isEmpty(namePrefix)) {
            this.namePrefix = namePrefix
        }
        return this
    }

    fun getNamePrefix() = namePrefix

    fun setPubKey(pubKey: String): LogConfig {
        if (!TextUtils.isEmpty(pubKey)) {
            this.pubKey = pubKey
        }
        return this
    }

    fun getPubKey() = pubKey

    fun setMaxSingleFileSize(maxSingleFileSize: Int): LogConfig {
        this.maxSingleFileSize = maxSingleFileSize
        return this
    }

    fun getMaxSingleFileSize() = maxSingleFileSize

    fun setMaxTotalFileSize(maxTotalFileSize: Int): LogConfig {
        this.maxTotalFileSize = maxTotalFileSize
        return this
    }

    fun getMaxTotalFileSize() = maxTotalFileSize

    fun setDebugMaxTotalFileSize(debugMaxTotalFileSize: Int): LogConfig {
        this.debugMaxTotalFileSize = debugMaxTotalFileSize
        return this
    }

    fun getDebugMaxTotalFileSize() = debugMaxTotalFileSize

    fun setMaxRetainDays(maxRetainDays: Int): LogConfig {
        this.maxRetainDays = maxRetainDays
        return this
    }

    fun getMaxRetainDays() = maxRetainDays

    fun setLogLevel(logLevel: LogLevel): LogConfig {
        this.logLevel = logLevel
        return this
    }

    fun getLogLevel() = logLevel

    fun getCacheDays(): Int = cacheDays
}
