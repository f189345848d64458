/*
 * Builds one process-wide monitoring instance from a builder's plugins and config. The companion's
 * init builds the instance and runs utility setup on the calling thread. It then posts plugin
 * setup and optional ACC config loading to the main looper. Each plugin goes through setUp,
 * initial config, init and start. Later ACC refreshes reach plugins through their NAME, and
 * callers read the instance back through getAPM or getPlugin.
 */
package com.landaren.astrolabe.core

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.landaren.astrolabe.core.acc.ACCConfigManager
import com.landaren.astrolabe.core.callback.IACCConfigCallback
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.ReportEventDispatch
import com.landaren.astrolabe.core.info.ACCConfigData
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.core.startup.CorrectSystemTime
import com.landaren.astrolabe.core.startup.StartUpTrace
import com.landaren.astrolabe.log.getLog
import com.landaren.astrolabe.monitor.APMRuntimeInfo
import com.landaren.astrolabe.monitor.getAPMRuntimeInfo
import com.landaren.astrolabe.monitor.monitor.Monitor
import com.landaren.astrolabe.utils.BaseUtils
import com.landaren.astrolabe.utils.Device

/**
 * 星盘
 */
class Astrolabe private constructor(
    internal val plugins: Set<BasePlugin<*>>,
    val params: ConfigParams,
    var mode: Mode,
) {

    internal fun init(app: Application) {
        val dispatch = ReportEventDispatch(app)
        // Plugins run in the builder's insertion order, which mutableSetOf keeps; each finishes
        // all four steps before the next starts, and all share one dispatch.
        plugins.forEach {
            it.setUp(app, dispatch)
            // Every plugin gets a new empty Any as its initial ACC data; real plugin config only
            // arrives later through parseRefreshACCConfigData.
            it.parseInitACCConfigData(Any())
            it.init()
            it.start()
        }
        // Tracing and time correction happen only in the main process; the correction gets its own
        // thread because this code runs on the main looper.
        if (BaseUtils.isMainProcess()) {
            StartUpTrace.traceStartUpAPM()
            Thread {
                CorrectSystemTime.correctTimeWithServer(app)
            }.start()
        }
    }

    /**
     * 获取对应插件
     */
    fun <T : BasePlugin<*>> getPlugin(clz: Class<T>): T? {
        // Returns the first match in insertion order, so a subclass plugin added earlier wins over
        // a later exact-type plugin.
        plugins.forEach {
            if (clz.isInstance(it)) {
                return it as T
            }
        }
        return null
    }

    fun getAllPlugins(): List<BasePlugin<*>> {
        return plugins.toList()
    }

    /**
     * Runs before any plugin is set up, so Params and runtime info are ready when plugins start;
     * Monitor is set up only for a non-empty Params.App.area.
     */
    private fun utilsInit(app: Application) {
        Device.init(app)
        BaseUtils.init(app)
        Params.init(app, params)
        getAPMRuntimeInfo(app)
        getLog().setEnable(APMRuntimeInfo.isLogcatOpen)
        if (!TextUtils.isEmpty(Params.App.area)) {
            Monitor.getInstance().init(
                app, Params.App.area
            )
        }
    }

    companion object {

        /**
         * 版本号
         */
        val sdkVersion by lazy {
            try {
                "1.18.1.3"
            } catch (e: Throwable) {
                Log.e(
                    "BaseUtils", "Throwable:$e"
                )
                "UnKnow"
            }
        }

        /**
         * 获取设备ID
         */
        var userDeviceId = ""

        /**
         * 获取用户ID
         */
        var userId = ""

        /**
         * 获取账号ID
         */
        var accountId = ""

        /**
         * 获取区域
         */
        var region = ""

        /**
         * 获取当前渠道名称
         */
        var channel = ""

        /**
         * 是否初始化完毕
         */
        fun isInit(): Boolean {
            // True as soon as the instance is assigned, before the posted plugin setup has run.
            return instance != null
        }

        /**
         * 获取APM实例
         */
        fun getAPM(): Astrolabe? {
            return instance
        }

        @Volatile
        private var instance: Astrolabe? = null

        /**
         * 初始化
         */
        fun init(app: Application, builder: Builder) {
            // Later calls are ignored, even with a different builder.
            if (instance != null) return
            instance = builder.build()
            val astrolabe = instance!!
            astrolabe.utilsInit(app)
            // Posting means plugin setup runs after this call returns, even when init is called on
            // the main thread.
            Handler(Looper.getMainLooper()).post {
                instance!!.init(app)
                if (astrolabe.params.accEnabled) {
                    ACCConfigManager.getInstance(app).initAccWithAPM(object :
                        IACCConfigCallback {
                        override fun onInvokeInitConfig(info: ACCConfigData) {
                        }

                        override fun onInvokeRefreshConfig(info: ACCConfigData) {
                            // A null plugin_list changes nothing; a plugin with no entry under its
                            // NAME keeps its current config.
                            info.plugin_list?.let {
                                astrolabe.plugins.forEach { plugin ->
                                    it[plugin.NAME]?.let { pluginConfig ->
                                        plugin.parseRefreshACCConfigData(pluginConfig)
                                    }
                                }
                            }
                        }

                    }, 5000)
                }
            }
        }
    }

    /**
     * 配置
     */
    class ConfigParams(
        val appId: String,
        val appSecret: String,
        val appVersion: String = "",
        val compileType: CompileType,
        val area: AREA = AREA.CN,
        /**
         * 符号ID 用于标识同版本不同渠道
         */
        val symbolId: String = "",
        /**
         * 是否开启接入acc
         */
        val accEnabled: Boolean = false,
        /**
         * 是否使用设备名称
         */
        val useDeviceName: Boolean = false,
    )

    /**
     * 打包类型
     */
    enum class CompileType(val value: String) {
        DEBUG("debug"),
        RELEASE("release"),
    }

    /**
     * 监控区域
     */
    enum class AREA(val value: String) {
        CN("cn"),
        OS("os")
    }

    /**
     * 构建器
     */
    class Builder(val params: ConfigParams) {

        private var mode: Mode = Mode.RELEASE

        private val plugins = mutableSetOf<BasePlugin<*>>()

        /**
         * 设置运行模式
         */
        fun mode(mode: Mode) {
            this.mode = mode
        }

        /**
         * 添加插件
         */
        fun addPlugin(plugin: BasePlugin<*>) {
            plugins.add(plugin)
        }

        fun build(): Astrolabe {
            // The builder's set is passed without copying, so plugins added after build also
            // appear in this instance.
            return Astrolabe(plugins, params, mode)
        }
    }

}
