/*
 * Keeps at most one crash listener and one game-log listener, and forwards plugin building and APM
 * calls to them. Registering a listener replaces the previous one. Until a listener is registered,
 * the build methods return null and the forwarding calls do nothing, so listeners must be
 * registered first. All of this state lives in a singleton and is shared by every caller.
 */
package com.landaren.combo.module.apm

import com.landaren.astrolabe.core.plugin.BasePlugin

internal object AstrolabePluginManager {

    //
    // 监听 & 插件绑定
    // -------------------------------------------------------------------------------------------

    private var crashPluginListener: ICrashPluginListener? = null

    private var gameLogPluginListener: IGameLogPluginListener? = null

    fun registerCrashPluginListener(listener: ICrashPluginListener) {
        crashPluginListener = listener
    }

    fun registerGameLogPluginListener(listener: IGameLogPluginListener) {
        gameLogPluginListener = listener
    }

    /**
     * A null enableANR becomes false, so the listener always gets a non-null Boolean under
     * "enableANR".
     */
    fun buildCrashPlugin(enableANR: Boolean? = false): BasePlugin<*>? {
        return crashPluginListener?.buildPlugin(
            mapOf(
                "enableANR" to (enableANR ?: false)
            )
        )
    }

    fun buildGameLogPlugin(): BasePlugin<*>? {
        return gameLogPluginListener?.buildPlugin()
    }

    //
    // apm 功能方法调用
    // -------------------------------------------------------------------------------------------

    fun start() {
        // The crash listener starts before the game-log listener, and a missing listener is
        // skipped.
        crashPluginListener?.start()
        gameLogPluginListener?.start()
    }

    fun setCustomData(key: String?, value: String?) {
        crashPluginListener?.setCustomData(key, value)
    }

    fun deleteUnsentReports() {
        crashPluginListener?.deleteUnsentReports()
    }

    fun gamelogReport(
        logType: String, stackTrace: String,
        title: String, isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        gameLogPluginListener?.report(logType, stackTrace, title, isHighPriority, customData)
    }

}
