/*
 * Collects log strings from the web layer and uploads them through Telemetry once remote config
 * allows it. init routes h5log-module invocations directly and registers a config callback; until
 * that callback runs, state stays 0 and h5log buffers logs in helper. If the config enables
 * upload, Telemetry starts, the level threshold is set, state becomes 1 and buffered logs are
 * replayed; otherwise state becomes -1. Dispatcher exposes upload to callers, and uploads run one
 * at a time on a single-thread executor.
 */
package com.torvinor.framework.module.log

import android.app.Application
import android.content.Context
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.telemetry.Telemetry
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LogModule : IComboModuleInterfaceRoot {

    /**
     * Each method checks its own slot before running its body: init 0, setEnvironment 1,
     * setLanguage 2, initTelemetry 3 and h5log 4.
     */
    @JvmField
    var m__m: RuntimeDirector? = null //runtime hotfix hook

    /**
     * Only initTelemetry reads this value, so setEnvironment must run before the config-ready
     * callback for "os" to reach Telemetry.
     */
    var area = "cn"

    /**
     * 0 means config is pending and logs are buffered, 1 means upload is on, and -1 means upload
     * is off; h5log acts only on 0 and 1, so it drops logs when state is -1.
     */
    internal var state = 0
    /**
     * Threshold for h5log: a log whose level ranks below this in LogLevel order is dropped.
     */
    internal var logLevel = LogLevel.Info

    internal val helper = LogHelper<String>()

    // 串行队列
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun init(context: Application) {
        val m = m__m
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, *arrayOf(context))
            return
        }
        // Invocations for the h5log module go to directProcess and all others go to process, each
        // keeping its own invoke path.
        ComboInternal.registerInvokeInterceptor { invocation ->
            when (invocation.invokePath.moduleName) {
                LogConst.DISPATCH_NAME -> {
                    invocation.directProcess(newInvokePath = invocation.invokePath)
                }
                else -> {
                    invocation.process(newInvokePath = invocation.invokePath)
                }
            }
        }
        ConfigCenter.prodConfig().registerConfigReadyCallback(
            object : ComboProdConfig.IConfigReadyCallback {
                override fun whenReady(config: Map<String, Any>) {
                    // The config entry is turned into text and parsed; a null result, or any
                    // enable value other than 1, takes the disable branch.
                    val logConfig = JSONHelper.fromJSON(
                        config[LogConst.BOX_H5LOG_CONFIG].toString(),
                        LogConfig::class.java
                    )
                    if (logConfig != null && logConfig.enable == 1) {
                        initTelemetry(context)
                        // The name must match a constant exactly, so "Warning" sets the threshold
                        // but "warning" keeps Info; this check keeps valueOf from throwing.
                        LogLevel.values().map { it.name }.let {
                            if (it.contains(logConfig.level)) {
                                LogModule.logLevel = LogLevel.valueOf(logConfig.level)
                            }
                        }
                        // state is set to 1 before the replay, so h5log uploads each buffered log
                        // instead of offering it back into the list being iterated.
                        LogModule.state = 1
                        helper.loop(::h5log)
                        helper.clear()
                    } else {
                        // Logs buffered so far are discarded, and because h5log ignores state -1,
                        // later logs are dropped too.
                        LogModule.state = -1
                        helper.clear()
                    }
                }

                // On failure state stays 0, so h5log keeps buffering into the unbounded list.
                override fun whenFail(config: Map<String, Any>) {
                    return
                }
            }
        )
    }

    override fun setEnvironment(env: Int) {
        val m = m__m
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, *arrayOf(env))
            return
        }
        // area becomes "os" for an oversea config and "cn" otherwise.
        if (ConfigCenter.currentConfig().isOversea()) {
            area = "os"
        } else {
            area = "cn"
        }
    }

    override fun setLanguage(lang: String) {
        val m = m__m
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, *arrayOf(lang))
            return
        }
        return
    }

    internal fun initTelemetry(context: Context) {
        val m = m__m
        if (m != null && m.isRedirect(3)) {
            m.invocationDispatch(3, this, *arrayOf(context))
            return
        }
        // Telemetry receives area and the launch trace id as JSON, then starts its service at the
        // h5log URL with one trailing "?" removed.
        Telemetry.initEnv(context, 0, 0)
        Telemetry.setConfig(
            JSONHelper.toJSONString(
                mapOf(
                    "area" to area,
                    "launch_trace_id" to LaunchTrace.getLaunchTraceId()
                )
            )
        )
        ConfigCenter.currentConfig().url("h5log").removeSuffix("?").let {
            Telemetry.startKibanaService(it)
        }
    }

    fun h5log(params: String?) {
        val m = m__m
        if (m != null && m.isRedirect(4)) {
            m.invocationDispatch(4, this, *arrayOf(params))
            return
        }
        // A null payload is ignored in every state.
        val log = params ?: return
        when (state) {
            // Config not read yet: kept, and replayed through here once upload is on.
            0 -> helper.offer(log)
            1 -> {
                // A log whose level is below the configured one is dropped; a log with no known
                // level counts as Info.
                val levelName = try {
                    // A payload that is not a JSON object yields an empty name, and optString also
                    // returns empty when the key is absent.
                    JSONObject(log).optString(LogConst.LOG_LEVEL)
                } catch (e: Exception) {
                    ""
                }
                val level = LogLevel.values().firstOrNull { it.name == levelName } ?: LogLevel.Info
                // With a Warning threshold, an Info log returns here and an Error log is uploaded.
                if (level < logLevel) return
                // The upload is queued on the single-thread executor, so reports leave off the
                // caller's thread in arrival order.
                executor.execute {
                    Telemetry.reportToKibana(
                        ConfigCenter.currentConfig().url("h5log").removeSuffix("?"), log, 0, true
                    )
                }
            }
        }
    }

    /**
     * Entry point for combo calls to this module; only invoke handles upload.
     */
    object Dispatcher : IComboDispatcher {
        @JvmField
        var m__m: RuntimeDirector? = null //runtime hotfix hook

        override fun invoke(functionName: String, params: String?, index: Int) {
            val m = m__m
            if (m != null && m.isRedirect(0)) {
                m.invocationDispatch(0, this, *arrayOf(functionName, params, index))
                return
            }
            // Null params become an empty string, so upload hands h5log "" rather than null.
            val paramsStr = params ?: ""
            val paramsData = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                LogConst.FUNC_UPLOAD -> h5log(paramsStr)
                else -> {
                    // Only a non-negative index gets a no-such-method callback; with a negative
                    // index an unknown function name is ignored.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").run {
                            callback(
                                IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                                "no such method: $functionName found in combo."
                            )
                        }
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val m = m__m
            if (m != null && m.isRedirect(1)) {
                return m.invocationDispatch(
                    1,
                    this,
                    *arrayOf(functionName, params)
                ) as String
            }
            val paramsStr = params ?: ""
            val paramsData = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // Every function name, upload included, gets this error JSON with ret -10.
            return "{\"ret\":\"-10\"," +
                "\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }
    }
}
