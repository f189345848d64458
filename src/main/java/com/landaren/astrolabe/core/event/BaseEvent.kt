/*
 * Base for reportable events: a subclass supplies plugin-specific data, and getEvent assembles the
 * full request body. buildUploadContent gathers the report id, timestamps, device, app and APM
 * info, plugin data and optional custom data. buildRootRequestParams then wraps it with the
 * IServiceInfo identifiers and the optional dump. The open getters let subclasses replace single
 * sections, and getUrl exposes the matching endpoint.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.core.plugin.IPlugin
import com.landaren.astrolabe.core.startup.CorrectSystemTime
import com.landaren.astrolabe.log.getLog
import com.landaren.astrolabe.utils.Device
import com.landaren.astrolabe.utils.getLocalTimestamp

import org.json.JSONObject

private const val TAG = "BaseEvent"

abstract class BaseEvent(
    private val plugin: IPlugin,
    private val info: IServiceInfo,
    private val msgId: String = Device.App.reportId,
    private val dump: ByteArray? = null,
    val baseCallback: BaseCallback? = null
) {

    companion object {
        const val KEY_CUSTOM_DATA = "CustomData"
        const val KEY_PLUGIN_DATA = "PluginData"
        const val KEY_APPLICATION_ID = "applicationId"
        const val KEY_APPLICATION_NAME = "applicationName"
        const val KEY_MSG_ID = "msgId"
        const val KEY_EVENT_ID = "eventId"
        const val KEY_EVENT_NAME = "eventName"
        const val KEY_EVENT_TIME = "eventTime"
        const val KEY_UPLOAD_CONTENT = "uploadContent"
        const val KEY_DUMP = "dump"
        const val KEY_REPORT_ID = "ReportId"
        const val KEY_USE_DURATION = "UseDurationSeconds"
        const val KEY_OCCUR_TIMESTAMP = "OccurTimestamp"
        const val KEY_LOCAL_TIMESTAMP = "LocalTimestamp"
        const val KEY_DEVICE_INFO = "DeviceInfo"
        const val KEY_FORE_BACKGROUND = "ForeBackGround"
        const val KEY_PAGE_HISTORY = "PageHistory"
        const val KEY_NETWORK = "NetWork"
        const val KEY_FREE_DISK_SIZE = "FreeDiskSize"
        const val KEY_FREE_MEMORY = "FreeMemory"
        const val KEY_APP_INFO = "AppInfo"
        const val KEY_APM_INFO = "APMInfo"
        const val KEY_SYMBOL_ID = "SymbolId"
        const val KEY_FILE_EXISTS = "FileExists"
    }

    /**
     * CustomData is added only when customData returns non-null, so events without custom data
     * omit the key rather than sending null.
     */
    private fun buildUploadContent(): Map<String, Any> {
        return mutableMapOf<String, Any>().also {
            it[KEY_REPORT_ID] = msgId
            it[KEY_OCCUR_TIMESTAMP] = getOccurTime()
            it[KEY_LOCAL_TIMESTAMP] = getLocalTime()
            it[KEY_DEVICE_INFO] = DeviceInfo().getDeviceInfo()
            it[KEY_APP_INFO] = getAppInfo()
            it[KEY_APM_INFO] = getApmInfo(plugin)
            it[KEY_PLUGIN_DATA] = buildPluginDataInner()
        }.also { map ->
            customData()?.also {
                map[KEY_CUSTOM_DATA] = it
            }
        }
    }

    protected open fun getAppInfo(): Map<String, Any?> {
        return AppInfo().getAppInfo()
    }

    protected open fun getOccurTime(): String {
        return CorrectSystemTime.getCorrectedSystemTime()
    }

    protected open fun getLocalTime(): String {
        return getLocalTimestamp()
    }

    protected open fun getApmInfo(plugin: IPlugin): Map<String, Any> {
        return APMInfo(plugin).getApmInfo()
    }

    /**
     * Copies the subclass map before adding FileExists, leaving the buildPluginData result
     * untouched. FileExists is set to true only when a dump is attached; the dump bytes themselves
     * travel at the root level.
     */
    private fun buildPluginDataInner(): MutableMap<String, Any> {
        return buildPluginData().toMutableMap().also { map ->
            dump?.also {
                map[KEY_FILE_EXISTS] = true
            }
        }
    }

    abstract fun buildPluginData(): Map<String, Any>

    protected open fun customData(): JSONObject? = null

    fun getUrl(): String = info.getUrl()

    /**
     * Any Throwable while building, including one from a subclass's buildPluginData or customData,
     * is logged and becomes null, so callers must treat null as an event that cannot be sent.
     */
    open fun getEvent(): JSONObject? {
        return try {
            buildRootRequestParams(
                info = info,
                uploadContent = buildUploadContent(),
                msgId = msgId,
                dump = dump
            )
        } catch (e: Throwable) {
            getLog().e(TAG, "getEvent error", e)
            null
        }
    }
}
