package com.landaren.astrolabe.crash_plugin

import com.landaren.astrolabe.core.info.ACCBaseConfig

/**
 * Every switch defaults to false here, unlike CrashConfig.Builder where they default to true;
 * uploadDelay is in milliseconds, so 5 * 1000 is five seconds.
 */
class CrashACCConfig : ACCBaseConfig() {
    /** 存放crash日志的路径 */
    var crashDir: String = ""

    /** 上边触发崩溃后延迟上报的时间，单位为毫秒 */
    var uploadDelay: Long = 5 * 1000

    /** 是否监控并处理 crash */
    var enableReport: Boolean = false
    /**
     * 是否开启java crash捕获
     *
     * 如果为 false，则不收集该错误，可用于排查问题时缩小排查范围
     */
    var enableJavaCrashHandler: Boolean = false

    /**
     * 是否开启native crash捕获
     *
     * 如果为 false，则不收集该错误，可用于排查问题时缩小排查范围
     */
    var enableNativeCrashHandler: Boolean = false

    /**
     * 是否开启anr捕获
     *
     * 如果为 false，则不收集该错误，可用于排查问题时缩小排查范围
     */
    var enableAnrHandler: Boolean = false

    /** 是否开启传给unity的闪退日志，以及崩溃参数只上传一次的逻辑 */
    var enableUnityDoubleUploadLogic: Boolean = false
}
