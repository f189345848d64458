/*
 * Represents one game log report as a BaseEvent, created by GameLogPlugin.report, which calls
 * getEvent() and passes its string form to ShenHeManager. The base class receives the plugin, a
 * new ApmServiceInfo and the easy-log callback. This class supplies the fixed plugin fields
 * through buildPluginData and the caller's optional key/value map through customData.
 */
package com.landaren.astrolabe.gamelog_plugin

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.ApmServiceInfo
import com.landaren.astrolabe.core.event.BaseCallback
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.plugin.IPlugin

import org.json.JSONObject

internal class GameLogEvent(
    plugin: IPlugin,
    private val logType: String,
    private val stackTrace: String,
    private val title: String,
    private val engineType: String,
    private val customData: Map<String, String>?
) : BaseEvent(
    plugin = plugin,
    info = ApmServiceInfo(),
    baseCallback = BaseCallback.getEasyLogCallback()
) {

    companion object {
        internal const val KEY_LOG_TYPE = "LogType"
        internal const val KEY_STACK_TRACE = "StackTrace"
        internal const val KEY_TITLE = "Title"
        internal const val KEY_ENGINE_TYPE = "EngineType"
    }

    /**
     * A null map yields null rather than an empty JSONObject.
     */
    override fun customData(): JSONObject? {
        if (customData == null) {
            return null
        }
        return JSONObject(customData)
    }

    /**
     * SymbolId is read from Params.App each time this runs, not when the event is constructed.
     */
    override fun buildPluginData(): Map<String, Any> {
        return hashMapOf(
            KEY_LOG_TYPE to logType,
            KEY_STACK_TRACE to stackTrace,
            KEY_TITLE to title,
            KEY_ENGINE_TYPE to engineType,
            "SymbolId" to Params.App.symbolId
        )
    }

}
