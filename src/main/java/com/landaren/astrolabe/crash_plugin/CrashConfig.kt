/*
 * Holds crash settings that are built in two steps. Callers set public fields on a mutable
 * Builder, then build() passes the builder to the private constructor, whose init block copies
 * every field across. Each property has a private setter, so outside code can only read the values
 * fixed at build time.
 */
package com.landaren.astrolabe.crash_plugin

class CrashConfig private constructor(builder: Builder) {

    class Builder {
        /** 是否监控并处理 crash */
        var enableReport = true

        /** 存放crash日志的路径 */
        var crashDir: String = ""

        /** 上边触发崩溃后延迟上报的时间，单位为毫秒 */
        var uploadDelay: Long = 5 * 1000

        /**
         * 是否开启java crash捕获
         *
         * 默认值为 true,如果为 false，则不收集该错误，可用于排查问题时缩小排查范围
         */
        var enableJavaCrashHandler: Boolean = true

        /**
         * 是否开启native crash捕获
         *
         * 默认值为 true,如果为 false，则不收集该错误，可用于排查问题时缩小排查范围
         */
        var enableNativeCrashHandler: Boolean = true

        /**
         * 是否开启anr捕获
         *
         * 默认值为 true,如果为 false，则不收集该错误，可用于排查问题时缩小排查范围
         */
        var enableAnrHandler: Boolean = true

        /** 是否开启传给unity的闪退日志，以及崩溃参数只上传一次的逻辑 */
        var enableUnityDoubleUploadLogic = true

        /** 崩溃回调  */
        var crashCallBack: CrashCallback? = null

        fun build(): CrashConfig {
            return CrashConfig(this)
        }
    }


    /**
     * These initial values are always replaced in init, so a built config carries the Builder's
     * defaults; for example, Builder().build().enableReport is true, not false.
     */
    var enableReport = false
        private set
    var crashDir: String = ""
        private set
    var uploadDelay: Long = 5 * 1000
        private set
    var enableJavaCrashHandler: Boolean = true
        private set
    var enableNativeCrashHandler: Boolean = true
        private set
    var enableAnrHandler: Boolean = true
        private set
    var enableUnityDoubleUploadLogic: Boolean = false
        private set
    var crashCallBack: CrashCallback? = null
        private set

    init {
        enableReport = builder.enableReport
        crashDir = builder.crashDir
        uploadDelay = builder.uploadDelay
        enableJavaCrashHandler = builder.enableJavaCrashHandler
        enableNativeCrashHandler = builder.enableNativeCrashHandler
        enableAnrHandler = builder.enableAnrHandler
        enableUnityDoubleUploadLogic = builder.enableUnityDoubleUploadLogic

        // Only the reference is assigned, so the config and the builder point to the same
        // callback, which may be null.
        crashCallBack = builder.crashCallBack
    }
}
