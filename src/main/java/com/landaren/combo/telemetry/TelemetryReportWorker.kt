/*
 * Buffers telemetry strings on three channels (SDK trace, H5 log, trace) until an environment is
 * set, then sends them through Telemetry. setEnv initializes Telemetry and reads the three upload
 * URLs from ConfigCenter when the env value changes. Each report method checks whether the env is
 * still the DEFAULT_ENV sentinel and, if so, only queues the data. Otherwise it starts that
 * channel's upload service once, drains the queue on an IO coroutine and sends the current event
 * directly. Queued events therefore go out only when a later report call arrives on the same
 * channel after setEnv.
 */
package com.landaren.combo.telemetry

import android.content.Context

import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.telemetry.Telemetry

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * init() 时不初始化 Telemetry，使用延迟方式
 * 1.环境设置前先缓存数据
 * 2.环境设置后，上报时调用 MainScope().launch(Dispatchers.IO) 发送缓存数据
 */

internal object TelemetryReportWorker {

    //默认的一个环境参数
    private const val DEFAULT_ENV = -999

    @Volatile
    private var trackingUrl = ""
    @Volatile
    private var sdkTrackingUrl = ""
    @Volatile
    private var h5LogUrl = ""

    /**
     * Stays DEFAULT_ENV until setEnv is called with a different value, and while it does every
     * report call is queued.
     */
    private val envReference = AtomicInteger(DEFAULT_ENV)
    /**
     * Each flag lets its channel's upload service start only once until the flag is cleared.
     */
    private val hasSDKTraceInit = AtomicBoolean()
    private val hasH5LogInit = AtomicBoolean()
    private val hasTraceInit = AtomicBoolean()
    /**
     * Unbounded queues of events reported before any env was set.
     */
    private val pendingSDKTraceList = LinkedBlockingQueue<String>()
    private val pendingH5LogList = LinkedBlockingQueue<String>()
    private val pendingTraceList = LinkedBlockingQueue<String>()

    fun init(context: Context) {

        LogUtils.w("TelemetryReporter init")
    }

    fun setEnv(context: Context, newEnv: Int) {
        // Repeating the current env does nothing, so setEnv(ctx, 1) twice reads the config once,
        // and an initial setEnv(ctx, DEFAULT_ENV) is ignored.
        if (envReference.get() != newEnv) {
            initTelemetry(context)
            // The URLs are written before envReference is set, so a reader that sees the new env
            // also sees them.
            trackingUrl = ConfigCenter.currentConfig().url("trackingUrl").removeSuffix("?")
            sdkTrackingUrl = ConfigCenter.currentConfig().url("sdkTrackingUrl").removeSuffix("?")
            h5LogUrl = ConfigCenter.currentConfig().url("h5log").removeSuffix("?")
            envReference.set(newEnv)
            // Clearing these flags makes the next SDK or H5 report restart its service with the
            // new URL.
            hasSDKTraceInit.compareAndSet(true, false)
            hasH5LogInit.compareAndSet(true, false)
        }
    }

    private fun initTelemetry(context: Context) {
        Telemetry.initEnv(context, 0, 0)
        Telemetry.setConfig(
            JSONHelper.toJSONString(
                mapOf(
                    "area" to (if (ConfigCenter.currentConfig().isOversea()) "os" else "cn"),
                    "launch_trace_id" to LaunchTrace.getLaunchTraceId(),
                )
            )
        )
    }

    fun reportSDKTraceEvent(data: String) {
        // The expected and new values are equal, so this only tests whether the env is still
        // DEFAULT_ENV and never changes it.
        if (envReference.compareAndSet(DEFAULT_ENV, DEFAULT_ENV)) {
            pendingSDKTraceList.add(data)
            return
        }
        // The plain get() skips the CAS once the service has started, and the CAS lets only one
        // concurrent caller start it.
        if (!hasSDKTraceInit.get() && hasSDKTraceInit.compareAndSet(false, true)) {
            Telemetry.startLogUploadService(sdkTrackingUrl)
        }
        // The drain runs on a new coroutine, so queued events may be sent after the current one
        // below, and poll() can return null if another drain took the item first.
        if (pendingSDKTraceList.isNotEmpty()) {
            MainScope().launch(Dispatchers.IO) {
                while (pendingSDKTraceList.isNotEmpty()) {
                    pendingSDKTraceList.poll()?.let {
                        Telemetry.reportToLogUpload(sdkTrackingUrl, it, 0, true)
                    }
                }
            }
        }
        LogUtils.w("TelemetryReporter reportSDKTraceEvent data:$data trackingUrl:$sdkTrackingUrl")
        // The current event is sent on the caller's thread, not queued.
        Telemetry.reportToLogUpload(sdkTrackingUrl, data, 0, true)
    }

    /**
     * Same flow as reportSDKTraceEvent, but it uses the Kibana service and h5LogUrl.
     */
    fun reportH5LogEvent(data: String) {
        if (envReference.compareAndSet(DEFAULT_ENV, DEFAULT_ENV)) {
            pendingH5LogList.add(data)
            return
        }
        if (!hasH5LogInit.get() && hasH5LogInit.compareAndSet(false, true)) {
            Telemetry.startKibanaService(h5LogUrl)
        }
        if (pendingH5LogList.isNotEmpty()) {
            MainScope().launch(Dispatchers.IO) {
                while (pendingH5LogList.isNotEmpty()) {
                    pendingH5LogList.poll()?.let {
                        Telemetry.reportToKibana(h5LogUrl, it, 0, true)
                    }
                }
            }
        }
        LogUtils.w("TelemetryReporter reportH5LogEvent data:$data h5LogUrl:$h5LogUrl")
        Telemetry.reportToKibana(h5LogUrl, data, 0, true)
    }

    /**
     * Same flow as reportSDKTraceEvent, using trackingUrl and its own queue and flag.
     */
    fun reportTraceEvent(data: String) {
        if (envReference.compareAndSet(DEFAULT_ENV, DEFAULT_ENV)) {
            pendingTraceList.add(data)
            return
        }
        if (!hasTraceInit.get() && hasTraceInit.compareAndSet(false, true)) {
            Telemetry.startLogUploadService(trackingUrl)
        }
        if (pendingTraceList.isNotEmpty()) {
            MainScope().launch(Dispatchers.IO) {
                while (pendingTraceList.isNotEmpty()) {
                    pendingTraceList.poll()?.let {
                        Telemetry.reportToLogUpload(trackingUrl, it, 0, true)
                    }
                }
            }
        }
        LogUtils.w("TelemetryReporter reportTraceEvent data:$data trackingUrl:$trackingUrl")
        Telemetry.reportToLogUpload(trackingUrl, data, 0, true)
    }
}
