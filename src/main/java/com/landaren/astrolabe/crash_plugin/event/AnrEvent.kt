/*
 * Builds an upload event from the key/value map parsed out of an ANR log. Each override reads
 * parsedMap and falls back to app or device values when a key is missing or blank, for example
 * "App version" becomes AppVersion and "App ID" becomes PackageName. The event presents itself as
 * AnrPlugin with the ANR plugin ID, whatever plugin is passed in. The report ID is chosen once,
 * during construction, from the map.
 */
package com.landaren.astrolabe.crash_plugin.event

import android.util.Log

import com.landaren.astrolabe.core.Astrolabe
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.ApmServiceInfo
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.plugin.IPlugin
import com.landaren.astrolabe.core.plugin.PluginIds
import com.landaren.astrolabe.crash_plugin.task.BaseUploadTask
import com.landaren.astrolabe.utils.Device

import org.json.JSONException
import org.json.JSONObject

/**
 * AnrEvent 是一个事件类，用于记录和处理 ANR（应用无响应）异常。
 * 它继承自 [BaseEvent] 并扩展了 ANR 异常的特定信息和解析逻辑。
 *
 * @param plugin 插件，提供插件信息
 * @param parsedMap 解析后的 ANR 信息，包含关于异常的详细数据
 * @param dump 异常的堆栈日志
 * @param callback 事件上传的回调函数
 */
class AnrEvent internal constructor(
    plugin: IPlugin,
    val parsedMap: Map<String, String>,
    dump: ByteArray?,
    callback: BaseCallback,
) : BaseEvent(plugin, ApmServiceInfo(), getReportId(parsedMap), dump, callback) {
    companion object {
        const val KEY_LONG_MSG = "LongMsg"
        const val KEY_TITLE = "Title"
        const val KEY_ACTIVITY = "Activity"

        /**
         * Uses the parsed ReportId if present and otherwise Device.App.reportId. It lives in the
         * companion because it runs inside the superclass constructor call, before the instance
         * exists.
         */
        private fun getReportId(parsedMap: Map<String, String>): String {
            val defaultReportId = Device.App.reportId
            return kotlin.runCatching {
                parsedMap["ReportId"] ?: defaultReportId
            }.onFailure { throwable ->
                Log.e("BaseUtils", "Throwable:$throwable")
            }.getOrDefault(defaultReportId)
        }

        private const val ANR_PLUGIN_NAME = "AnrPlugin"
    }

    /**
     * 构建并返回与插件相关的数据映射。
     * 这些数据包括使用时长、符号 ID、标题等。
     *
     * @return 包含插件数据的映射
     */
    override fun buildPluginData(): Map<String, Any> {
        // UseDurationSeconds comes from calUseDuration on "Start time" and "Crash time" and is
        // stored as text. ForeBackGround is true only when foreground equals "no" exactly, so a
        // missing key gives false.
        return mutableMapOf<String, Any>(
            "UseDurationSeconds" to BaseUploadTask.calUseDuration(
                parsedMap["Start time"], parsedMap["Crash time"]
            ).toString(), "SymbolId" to getValueOrDefault("SymbolId", Params.App.symbolId),
            KEY_TITLE to getValueOrDefault(KEY_TITLE, ""),
            KEY_ACTIVITY to getValueOrDefault(KEY_ACTIVITY, ""),
            "NetWork" to getValueOrDefault("NetWork", ""),
            "ForeBackGround" to (parsedMap["foreground"] == "no")
        ).apply {
            // A missing or non-integer value becomes "0", e.g. "12.5" gives "0" and "2048" stays
            // "2048".
            runCatching {
                put(
                    "FreeDiskSize", (parsedMap["FreeDiskSize"]?.toLongOrNull() ?: 0).toString()
                )
                put(
                    "FreeMemory", (parsedMap["FreeMemory"]?.toLongOrNull() ?: 0).toString()
                )
            }
        }
    }

    /**
     * occurTime 指日志发生时间
     */
    override fun getOccurTime(): String {
        // OccurTimestamp is used as-is when present. Otherwise the time comes from parsing "Crash
        // time".
        return parsedMap["OccurTimestamp"] ?: getLocalTime()
    }

    /**
     * localTime 由崩溃时间解析得到
     */
    override fun getLocalTime(): String {
        // A missing "Crash time" passes null to parseTime.
        return BaseUploadTask.parseTime(parsedMap["Crash time"])
    }

    /**
     * 重载获取插件 ApmInfo，增加插件名称和ID字段
     */
    override fun getApmInfo(plugin: IPlugin): Map<String, Any> {
        // Starts from the base ApmInfo and overwrites PluginName and PluginId, so the ANR identity
        // replaces whatever the given plugin supplied.
        return super.getApmInfo(plugin).toMutableMap().apply {
            put("PluginName", ANR_PLUGIN_NAME)
            put("PluginId", PluginIds.ID_PLUGIN_ANR)
        }
    }

    /**
     * 构建应用相关的信息映射。
     * 包括应用版本、包名、渠道、区域等。
     *
     * @return 包含应用信息的映射
     */
    override fun getAppInfo(): Map<String, Any> =
        mapOf(
            "AppVersion" to getValueOrDefault("App version", Params.App.appVersionName),
            "PackageName" to getValueOrDefault("App ID", Device.App.packageName),
            "Channel" to getValueOrDefault("Channel", Astrolabe.channel),
            "AppId" to getValueOrDefault("AppId", Params.App.appId),
            "Region" to getValueOrDefault("Region", Astrolabe.region),
            "CompileType" to getValueOrDefault("CompileType", Params.App.compileType),
            "Area" to getValueOrDefault("Area", Params.App.area),
            "UserDeviceId" to getValueOrDefault("UserDeviceId", Astrolabe.userDeviceId),
            "UserId" to getValueOrDefault("UserId", Astrolabe.userId),
            "Aid" to getValueOrDefault("Aid", Astrolabe.accountId),
            "LifecycleId" to getValueOrDefault("LifecycleId", Params.App.lifecycleId)
        )

    /**
     * 从解析信息中获取指定键的值，如果值为空则返回默认值。
     *
     * @param key 需要获取值的键名
     * @param default 默认值，当键值为空时返回
     * @return 找到的值或默认值
     */
    private fun getValueOrDefault(key: String, default: String): String {
        // A blank value counts as missing, so "  " returns the default just as an absent key does.
        val value = parsedMap[key]
        return if (value.isNullOrBlank()) {
            default
        } else {
            value
        }
    }

    /**
     * 尝试将 `CustomData` 字段转换为 JSONObject。
     *
     * @return 自定义数据的 JSONObject，如果无数据则返回 null
     */
    @Throws(JSONException::class)
    override fun customData(): JSONObject? {
        // Returns null only when the key is absent. A present but malformed string makes the
        // JSONObject constructor throw JSONException, which the annotation passes on to callers.
        val customDataStr = parsedMap["CustomData"] ?: return null
        return JSONObject(customDataStr)
    }

}
