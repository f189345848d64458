/*
 * Builds a crash report event from a map of fields parsed out of a crash log, and passes the
 * plugin, a report id, the raw dump and the callback on to BaseEvent. Each getter reads one key
 * from params and, where that key is missing or blank, falls back to an app-wide value from
 * Params.App, Device.App or Astrolabe. Times come from the log's "Crash time" string through
 * BaseUploadTask, unless the log carries its own "OccurTimestamp".
 */
package com.landaren.astrolabe.crash_plugin.event

import android.util.Log
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.ApmServiceInfo
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.plugin.IPlugin
import com.landaren.astrolabe.crash_plugin.task.BaseUploadTask
import com.landaren.astrolabe.utils.Device
import org.json.JSONObject

internal class CrashEvent(
    plugin: IPlugin, private val params: Map<String, String>,
    dump: ByteArray?,
    callback: BaseCallback
) : BaseEvent(
    plugin, ApmServiceInfo(), run {
        // report id from the crash log, falling back to the app's own one
        var reportId = Device.App.reportId

        /**
         * Any "ReportId" present replaces the fallback even when it is blank, unlike the blank
         * check in getValueOrDefault.
         */
        try {
            params["ReportId"]?.let { reportId = it }
        } catch (e: Throwable) {
            Log.e(
                "BaseUtils",
                "Throwable:" + e
            )
        }
        reportId
    }, dump, callback
) {

    companion object {
        const val KEY_CRASH_TYPE = "CrashType"
        const val KEY_BUILD_ID = "BuildId"
    }

    // "ForeBackGround" is true only when "foreground" is exactly "no", so a missing key gives
    // false. "UseDurationSeconds" is worked out by BaseUploadTask from the start and crash time
    // strings, then stored as text.
    override fun buildPluginData(): Map<String, Any> = mutableMapOf<String, Any>(
        "CrashType" to getValueOrDefault(
            "Crash type",
            ""
        ),
        "UseDurationSeconds" to BaseUploadTask.calUseDuration(
            params["Start time"],
            params["Crash time"]
        ).toString(),
        "SymbolId" to getValueOrDefault(
            "SymbolId",
            Params.App.symbolId
        ),
        "NetWork" to getValueOrDefault("NetWork", ""),
        "ForeBackGround" to (params["foreground"] == "no")

        ,
        "PageHistory" to getValueOrDefault("PageHistory", "")
    ).apply {
        try {
            // A missing or non-numeric value becomes "0": for example, "12x" gives null from
            // toLongOrNull, which falls back to 0L and is stored as "0".
            put("FreeDiskSize", (params["FreeDiskSize"]?.toLongOrNull() ?: 0L).toString())
            put("FreeMemory", (params["FreeMemory"]?.toLongOrNull() ?: 0L).toString())
        } catch (e: Throwable) {
            // keep the entries collected so far
        }
    }


    // The log's "OccurTimestamp" string wins over the parsed "Crash time" when it is present.
    override fun getOccurTime() = params["OccurTimestamp"]
        ?: getLocalTime()

    override fun getLocalTime() = BaseUploadTask.parseTime(params["Crash time"])

    // Whitespace-only values count as missing: "  " returns the default.
    private fun getValueOrDefault(key: String, default: String): String {
        val value = params[key]
        return if (value.isNullOrBlank()) {
            default
        } else {
            value
        }
    }

    // An absent key gives null. A value that is not JSON object text makes the JSONObject
    // constructor throw.
    override fun customData() = params["CustomData"]?.let { JSONObject(it) }

    // Several crash-log keys differ from the output names, so "App version" feeds AppVersion and
    // "App ID" feeds PackageName.
    override fun getAppInfo(): Map<String, Any> {
        return mapOf(
            "AppVersion" to getValueOrDefault(
                "App version",
                Params.App.appVersionName
            ),
            "PackageName" to getValueOrDefault(
                "App ID",
                Device.App.packageName
            ),
            "Channel" to getValueOrDefault(
                "Channel",
                Astrolabe.channel
            ),
            "AppId" to
                    getValueOrDefault(
                        "AppId",
                        Params.App.appId
                    ),
            "Region" to
                    getValueOrDefault(
                        "Region",
                        Astrolabe.region
                    ),
            "CompileType" to
                    getValueOrDefault(
                        "CompileType",
                        Params.App.compileType
                    ),
            "Area" to
                    getValueOrDefault("Area", Params.App.area),
            "UserDeviceId" to
                    getValueOrDefault("UserDeviceId", Astrolabe.userDeviceId),
            "UserId" to
                    getValueOrDefault("UserId", Astrolabe.userId),
            "Aid" to
                    getValueOrDefault("Aid", Astrolabe.accountId),
            "LifecycleId" to
                    getValueOrDefault("LifecycleId", Params.App.lifecycleId)
        )
    }
}
