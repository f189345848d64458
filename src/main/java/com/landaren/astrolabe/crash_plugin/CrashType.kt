package com.landaren.astrolabe.crash_plugin

/**
 * ANR selects AnrUploadTask in CrashPlugin; the other values go to CrashUploadTask.
 */
enum class CrashType {
    /**
     * Java 异常
     */
    JAVA,

    /**
     * Native 异常
     */
    NATIVE,

    /**
     * ANR 异常
     */
    ANR
}
