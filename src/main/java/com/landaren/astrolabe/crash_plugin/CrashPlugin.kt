/*
 * Connects the xCrash library to the plugin framework. parseInitACCConfigData copies the
 * constructor's CrashConfig into accConfig. init then reads accConfig to switch the Java, native
 * and ANR handlers on or off and to register one callback per crash type. Every callback goes to
 * crashHappen, which hands the log to a CrashHandler together with the caller's custom data as
 * JSON. Only when reporting is enabled does it then submit an AnrUploadTask or CrashUploadTask to
 * the shared executor. With reporting on, init also schedules LocalDumpCheckTask after
 * uploadDelay, and immediatelyUploadLocalDump schedules it again with a delay of 1.
 */
package com.landaren.astrolabe.crash_plugin

import android.content.Context

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.common.executor
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.core.plugin.PluginIds
import com.landaren.astrolabe.crash_plugin.logger.LoggerImpl
import com.landaren.astrolabe.crash_plugin.meta.CallerCustomData
import com.landaren.astrolabe.crash_plugin.task.AnrUploadTask
import com.landaren.astrolabe.crash_plugin.task.CrashUploadTask
import com.landaren.astrolabe.crash_plugin.task.LocalDumpCheckTask
import com.landaren.astrolabe.crash_plugin.track.CrashTrackManager
import com.landaren.astrolabe.log.log

import org.json.JSONObject

import xcrash.ICrashCallback
import xcrash.TombstoneManager
import xcrash.XCrash

/**
 * 崩溃采集、上报插件，采集Java崩溃、Native崩溃、AnrException
 * AnrException采集仅开关开启时生效，实际配置见[CrashACCConfig.enableAnrHandler]
 *
 * 本类为暴露给外部获取采集异常日志
 *
 * 插件内实际上报由 [CrashUploadTask] 执行
 * @property enableReport Boolean 是否允许上报
 * @property callerCustomData CallerCustomData 用于CallerCustomData传递
 * @property crashConfig CrashConfig 由外部传递给插件的配置
 */
class CrashPlugin constructor(private val config: CrashConfig) : BasePlugin<CrashACCConfig>() {
    override val ID: Int
        get() = PluginIds.ID_PLUGIN_CRASH

    override val NAME: String
        get() = "CrashPlugin"

    /**
     * The same version string is also reported for the ANR entry in getStartUpTraceInfo.
     */
    override val VERSION: String
        get() = "1.18.1.3"


    companion object {
        private const val TAG = "CrashPlugin"
        private const val PAGE_HISTORY = "PageHistory"
    }

    /// 是否允许上报，false时仍由CrashHandler处理崩溃日志，但不会上报
    private var enableReport: Boolean = false

    public override fun start() {
        // nothing to do
    }

    public override fun stop() {
        // nothing to do
    }

    /**
     * setCustomData writes caller key/value pairs here, and crashHappen reads them back through
     * customData when a crash is handled, so values set after init still reach crash handling.
     */
    private var callerCustomData = CallerCustomData()

    /**
     * Everything is inside accConfig?.apply, so init does nothing while accConfig is null. Because
     * apply is inline, each return below leaves init itself.
     */
    override fun init() {
        accConfig?.apply {
            // State 0 stops before any handler is installed or any dump check is scheduled.
            if (state == 0) {
                log.e(TAG, "close this crash plugin")
                return
            }
            log.i(TAG, "init $NAME start")
            if (context == null) {
                log.e(TAG, "init failed, context == null")
                return
            }
            // Inside apply, the right-hand enableReport is the accConfig flag. It is copied before
            // initXCrash because the crash callbacks read the plugin field, not accConfig.
            this@CrashPlugin.enableReport = enableReport
            // This accConfig supplies the handler switches and the log directory, and crashConfig
            // supplies the user callback.
            initXCrash(context!!, config, this)
            if (enableReport) {
                // 延时加载耗时任务
                LocalDumpCheckTask.startLocalDumpCheckTask(this@CrashPlugin, uploadDelay)
            }
            log.i(TAG, "init $NAME finish")
        }
    }

    /**
     * 主动延迟触发上传暂存的Native异常，判断是否需要上传
     */
    fun immediatelyUploadLocalDump() {
        // 立即触发上传
        LocalDumpCheckTask.startLocalDumpCheckTask(this@CrashPlugin, 1L)
    }

    /**
     * 外部传递的客户自定义信息
     */
    val customData: Map<String, String>
        get() {
            // Read fresh on every access, so each crash sees the pairs stored at that moment.
            return callerCustomData.getCustomKeys()
        }

    val crashConfig: CrashConfig
        get() {
            return config
        }

    val crashACCConfig: CrashACCConfig?
        get() {
            return accConfig
        }

    public override fun destroy() {
        // nothing to do
    }

    fun setCustomData(key: String?, value: String?) {
        // Key and value are passed through unchanged, nulls included, to CallerCustomData.
        callerCustomData.setCustomKey(key, value)
    }

    fun deleteUnsentReports() {
        // Removes the crash logs xCrash has written, including those not yet uploaded.
        TombstoneManager.clearAllTombstones()
    }

    private fun initXCrash(
        context: Context, crashConfig: CrashConfig, accConfig: CrashACCConfig
    ) {
        // Each handler is explicitly enabled or disabled, so the accConfig flags fully decide
        // which crash types xCrash watches.
        val params = XCrash.InitParameters()

        // 是否自动开启Java崩溃采集
        if (accConfig.enableJavaCrashHandler) {
            params.enableJavaCrashHandler()
        } else {
            params.disableJavaCrashHandler()
        }

        // 是否自动开启Native崩溃采集
        if (accConfig.enableNativeCrashHandler) {
            params.enableNativeCrashHandler()
        } else {
            params.disableNativeCrashHandler()
        }

        // 是否自动开启ANR检测
        if (accConfig.enableAnrHandler) {
            params.enableAnrCrashHandler()
        } else {
            params.disableAnrCrashHandler()
        }

        // App版本
        params.setAppVersion(Params.App.appVersionName)

        // 日志存放文件夹
        params.setLogDir(accConfig.crashDir)

        // 内部Log接口实现映射
        params.setLogger(LoggerImpl(log))

        // Java崩溃回调，需实现Implements ICrashCallback
        params.setJavaCallback(object : ICrashCallback {
            // crashConfig.crashCallBack is read when the crash happens, not when the handler is
            // registered.
            override fun onCrash(logPath: String?, emergency: String?) {
                crashHappen(
                    CrashType.JAVA,
                    logPath,
                    emergency,
                    crashConfig.crashCallBack
                )
            }
        })

        // Native崩溃回调，需实现Implements ICrashCallback
        params.setNativeCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                crashHappen(
                    CrashType.NATIVE,
                    logPath,
                    emergency,
                    crashConfig.crashCallBack
                )
            }
        })

        // ANR回调，需实现Implements ICrashCallback
        params.setAnrCallback(object : ICrashCallback {
            override fun onCrash(logPath: String?, emergency: String?) {
                crashHappen(
                    CrashType.ANR,
                    logPath,
                    emergency,
                    crashConfig.crashCallBack
                )
            }
        })

        // 用于Native崩溃，是否需要在tombstone文件中包含网络相关信息
        params.setNativeDumpNetwork(false)

        // 用于Java崩溃，是否需要在Java崩溃的日志中包含网络相关信息
        params.setJavaDumpNetworkInfo(false)

        // 开启ANR检测时，是否检查进程状态
        params.setAnrCheckProcessState(true)

        // Return values -2, -3 and -1 are each reported to CrashTrackManager under a fixed error
        // key. Any other value is ignored.
        val ret = XCrash.init(context, params)
        when (ret) {
            -2 -> CrashTrackManager.instance.report(
                "err_init_load_so_failed"
            )
            -3 -> CrashTrackManager.instance.report(
                "err_init_native_init_failed"
            )
            -1 -> CrashTrackManager.instance.report("err_init_ctx_null")
        }
    }

    /**
     * org.json escapes "/" as "\/", and the replace turns it back, e.g. {"p":"a\/b"} becomes
     * {"p":"a/b"}. The trailing block is handed to CrashHandler. Its return@crashHappen leaves
     * only that block, so the gate on enableReport skips the upload but not the CrashHandler
     * processing.
     */
    private fun crashHappen(
        type: CrashType, logPath: String?, emergency: String?, callback: CrashCallback?
    ) {
        log.i(TAG, "crashHappen: type: ${type.name}, path: $logPath, emergency: $emergency")
        val handler = CrashHandler()
        handler.crashHappen(
            context, logPath, type, JSONObject(customData).toString().replace("\\/", "/")
        ) {
            if (!enableReport) {
                log.i(TAG, "enableReport is false, skip crash upload")
                return@crashHappen
            }
            // ANR logs go to AnrUploadTask. Java and native logs go to CrashUploadTask, which
            // receives the same arguments plus a false flag.
            if (type == CrashType.ANR) {
                executor.submit(
                    AnrUploadTask(
                        this@CrashPlugin, logPath, emergency, type, callback
                    )
                )
            } else {
                executor.submit(
                    CrashUploadTask(
                        this@CrashPlugin, logPath, emergency, type, false, callback
                    )
                )
            }
        }
    }

    /**
     * 需要实现SAAS结构到自定义Config的映射
     * @param data Any
     * @return CrashACCConfig?
     */
    override fun parseInitACCConfigData(data: Any): CrashACCConfig? {
        // Ignores data and builds a new accConfig from the constructor's CrashConfig. state is
        // forced to 1 so that init does not close the plugin. If an assignment throws, runCatching
        // absorbs it and the partly filled accConfig is still returned.
        kotlin.runCatching {
            accConfig = CrashACCConfig()
            accConfig!!.state = 1
            // 是否自动开启Java崩溃采集
            accConfig!!.enableJavaCrashHandler = config.enableJavaCrashHandler
            accConfig!!.enableAnrHandler = config.enableAnrHandler
            accConfig!!.enableNativeCrashHandler = config.enableNativeCrashHandler
            accConfig!!.enableReport = config.enableReport
            accConfig!!.enableUnityDoubleUploadLogic = config.enableUnityDoubleUploadLogic
            accConfig!!.uploadDelay = config.uploadDelay
            accConfig!!.crashDir = config.crashDir
        }
        return accConfig
    }

    /**
     * The map stays empty unless the Java or native handler is on. In that case the crash entry is
     * keyed by ID, and an AnrPlugin entry is added only if ANR handling is also on. ANR alone
     * therefore produces an empty map.
     */
    override fun getStartUpTraceInfo(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            // The local copy lets the "== true" check smart-cast it to non-null, so
            // enableAnrHandler below needs no safe call.
            val accConfig = accConfig
            if (accConfig?.enableJavaCrashHandler == true || accConfig?.enableNativeCrashHandler == true) {
                this[ID.toString()] = mapOf(
                    "PluginName" to NAME,
                    "PluginId" to ID.toString(),
                    "PluginVersion" to VERSION,
                )
                if (accConfig.enableAnrHandler) {
                    this[PluginIds.ID_PLUGIN_ANR.toString()] = mapOf(
                        "PluginName" to "AnrPlugin",
                        "PluginId" to PluginIds.ID_PLUGIN_ANR.toString(),
                        "PluginVersion" to VERSION,
                    )
                }
            }
        }
    }
}
