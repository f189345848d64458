/*
 * Base class for plugins carrying a typed ACC config: setUp stores the context and dispatcher, and
 * the onReport methods forward events to that dispatcher, doing nothing if setUp has not run.
 * Subclasses fill accConfig, which also decides whether the plugin lists itself in the startup
 * trace info.
 */
package com.landaren.astrolabe.core.plugin

import android.content.Context
import com.landaren.astrolabe.core.event.BaseEvent
import com.landaren.astrolabe.core.event.IEventDispatch
import com.landaren.astrolabe.core.info.ACCBaseConfig

abstract class BasePlugin<T : ACCBaseConfig> : IPlugin {

    protected var context: Context? = null

    private var dispatch: IEventDispatch? = null

    protected var accConfig: T? = null

    override fun setUp(context: Context, dispatch: IEventDispatch) {
        this.context = context
        this.dispatch = dispatch
    }

    /**解析ACC侧返回的初始化全量配置信息,子类需要实现*/
    abstract fun parseInitACCConfigData(data: Any): T?

    /**解析ACC侧返回的刷新配置信息,如果有需要可实现,不需要实现仅更新版本信息*/
    open fun parseRefreshACCConfigData(data: Any) {}

    /**获取开启插件信息,用于trace*/
    open fun getStartUpTraceInfo(): Map<String, Any> {
        val pluginsInfo = mutableMapOf<String, Any>()
        accConfig?.let {
            // Keyed by the plugin ID as a string, so merging maps from several plugins keeps one
            // entry per ID.
            pluginsInfo[ID.toString()] = mapOf(
                "PluginName" to NAME,
                "PluginId" to ID.toString(),
                "PluginVersion" to VERSION
            )
        }
        return pluginsInfo
    }

    /**外部调用上报接口回调*/
    fun onReportSpecial(event: BaseEvent) {
        dispatch?.reportSpecial(this, event)
    }

    /**外部调用统一上报接口回调*/
    fun onReportCommon(event: BaseEvent, isHighPriority: Boolean) {
        dispatch?.reportCommon(this, event, isHighPriority)
    }
}
