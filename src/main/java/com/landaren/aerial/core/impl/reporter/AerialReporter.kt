/*
 * Holds attribution reports in a queue until the SDK announces that initialization succeeded, then
 * merges each report with the collected parameters. It wraps the result in a fixed telemetry
 * envelope as JSON and sends it through the Telemetry log upload service. init configures
 * Telemetry with the area, interval and environment. onReceiveEvent switches the reporter between
 * queuing and sending; on success it starts the upload service and replays the queued reports with
 * their original timestamps. Failure or disable empties the queue, and later reports are dropped
 * until a success event arrives.
 */
package com.landaren.aerial.core.impl.reporter

import android.content.Context
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.aerial.core.bean.MDKTrackerEvent
import com.landaren.aerial.core.impl.collect.AerialParamCenter
import com.landaren.aerial.core.impl.queue.PendingActionPool
import com.landaren.aerial.core.network.NetworkService
import com.landaren.aerial.core.utils.AttributionTracker
import com.landaren.aerial.core.utils.Constants
import com.landaren.aerial.core.utils.GsonUtil
import com.landaren.aerial.core.utils.LogUtil
import com.landaren.telemetry.Telemetry
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Report attribution info to server
 */
internal class AerialReporter(private val paramCenter: AerialParamCenter) : IAerialEventListener {
    /**
     * Stays null if Telemetry.initEnv or the builder throws inside init.
     */
    private var config: ReporterConfig? = null
    private var isInitSuccess = false

    private val actionPool = PendingActionPool()
    /**
     * While false, reports that arrive before a successful init are dropped instead of queued;
     * onInitSuccess sets it back to true.
     */
    private val enabled = AtomicBoolean(true)

    // add extra data here: {"attributionInfo": {...}} (uploadContent field)
    private val attributionInfo: MutableMap<String, String> = mutableMapOf()
    /**
     * Keeps a live reference to attributionInfo, so refilling that map changes what the template
     * serializes; init adds the "env" entry.
     */
    private val uploadContent: MutableMap<String, Any> = mutableMapOf("attributionInfo" to attributionInfo)
    /**
     * Built once and shares the nested maps, so every report overwrites their contents just before
     * serializing.
     */
    private val telemetryParamTemplate = mapOf(
        "applicationId" to Constants.SDK_APPLICATION_ID,
        "applicationName" to "adsdk",
        "eventId" to Constants.SDK_EVENT_ID,
        "eventName" to "SRNReport",
        "uploadContent" to uploadContent
    )

    fun init(
        context: Context,
        area: String,
        env: String,
        interval: Int = Constants.DEFAULT_TELEMETRY_INTERVAL_SECONDS,
        logLevel: Long = 0,
        logDest: Long = 0,
        launchTraceId: String = ""
    ) {
        // Set before the try block so env is in the payload even if Telemetry setup throws.
        uploadContent["env"] = env
        try {
            Telemetry.initEnv(context.applicationContext, logLevel, logDest)
            // Any area other than "os" is sent as "cn", so "us" becomes "cn".
            config = ReporterConfig.Builder()
                .intervalSeconds(interval)
                .area(if (area == "os") "os" else "cn")
                .launchTraceId(launchTraceId)
                .build()
            Telemetry.setConfig(config!!.toTelemetryConfigString())
        } catch (e: Exception) {
            LogUtil.e("Exception in Telemetry init: ${e.message}")
        }
    }

    fun doReport(map: Map<String, String>) {
        reportInternal(map)
    }

    fun disable() {
        onInitFailed()
    }

    private fun reportInternal(params: Map<String, String>, ts: Long = System.currentTimeMillis()) {
        if (!isInitSuccess) {
            // The timestamp is captured now, so a replayed report keeps the time it was requested
            // rather than the time it was sent.
            if (enabled.get()) actionPool.offer(params, ts)
            return
        }

        // Compares event_name with each InternalReportEvent name; a match gives tracker type "1",
        // and anything else gives "2", including a missing event_name.
        val isInternalEvent = run {
            InternalReportEvent.values().forEach { event ->
                if (event.eventName == params["event_name"]) {
                    return@run true
                }
            }
            return@run false
        }
        val trackerParams = mutableMapOf("type" to if (isInternalEvent) "1" else "2")
        AttributionTracker.attributionTracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_START, trackerParams)

        // build params and do report
        val reportParams = paramCenter.getAllParams(params).toMutableMap()
        // Replaces any event_timestamp returned by getAllParams.
        reportParams["event_timestamp"] = ts.toString()

        LogUtil.v("do report:")
        reportParams.forEach { (key, value) -> LogUtil.v("report attribution: $key -> $value") }

        // Counts as failed only when the Telemetry call throws.
        val reportRet = reportToLogUpload(castTelemetryParam(reportParams))
        AttributionTracker.attributionTracker?.invoke(
            if (reportRet) MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_SUCCESS else MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_FAILED,
            trackerParams
        )
    }

    override fun onReceiveEvent(event: AerialEvent, msg: String) {
        when (event) {
            AerialEvent.SDK_INIT_FAILED -> {
                onInitFailed()
            }
            AerialEvent.SDK_INIT_SUCCESS -> {
                onInitSuccess()
            }
            else -> {
            }
        }
    }

    private fun startUploadService(): Boolean {
        val uploadUrl = NetworkService.getUploadUrl()
        // With an empty URL, Telemetry is never called and the method returns false.
        if (uploadUrl.isNotEmpty()) {
            return try {
                Telemetry.startLogUploadService(uploadUrl)
                LogUtil.d("startUploadService succeed: $uploadUrl")
                true
            } catch (e: Exception) {
                LogUtil.e("Exception startUploadService: $uploadUrl")
                false
            }
        } else {
            LogUtil.e("startUploadService failed: $uploadUrl")
            return false
        }
    }

    private fun stopUploadService(): Boolean {
        return try {
            Telemetry.stopLogUploadService(NetworkService.getUploadUrl())
            true
        } catch (e: Exception) {
            LogUtil.e("Error stopUploadService: url=${NetworkService.getUploadUrl()}, msg=${e.message} ")
            false
        }
    }

    private fun onInitSuccess() {
        // Set before the replay so the replayed reportInternal calls upload directly instead of
        // putting the reports back in the pool.
        this.isInitSuccess = true
        enabled.set(true)
        startUploadService()
        // Replays every queued report with its own timestamp, and the pool is cleared only after
        // the replay finishes.
        actionPool.loop { reportInternal(it.params, it.ts) }
        actionPool.clear()
    }

    private fun onInitFailed() {
        this.isInitSuccess = false
        enabled.set(false)
        actionPool.clear()
    }

    private fun castTelemetryParam(data: Map<String, String>): String {
        // Cleared first so keys from the previous report don't carry over into this payload.
        attributionInfo.clear()
        attributionInfo.putAll(data)
        return GsonUtil.toJsonString(telemetryParamTemplate)
    }

    private fun reportToLogUpload(customData: String): Boolean {
        return try {
            Telemetry.reportToLogUpload(NetworkService.getUploadUrl(), customData, 0, true)
            true
        } catch (e: Exception) {
            LogUtil.e("Exception reportToLogUpload: ${e.message}")
            false
        }
    }
}
