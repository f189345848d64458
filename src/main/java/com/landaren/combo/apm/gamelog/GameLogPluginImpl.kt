/*
 * Builds and holds the game log plugin. buildPlugin picks the engine type and creates a
 * GameLogPlugin, and start and report forward to it.
 */
package com.landaren.combo.apm.gamelog

import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.gamelog_plugin.EngineType
import com.landaren.astrolabe.gamelog_plugin.GameLogConfig
import com.landaren.astrolabe.gamelog_plugin.GameLogPlugin
import com.landaren.combo.ComboForUnreal
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.module.apm.IGameLogPluginListener

object GameLogPluginImpl: IGameLogPluginListener {
    private var gamelogPlugin: GameLogPlugin? = null

    override fun buildPlugin(param: Map<String, Any>): BasePlugin<*> {
        // A bridge that is a ComboForUnreal selects Unreal; any other result selects Unity.
        val engineType =
            if (TransferBridgeFactory.loadITransferBridge() is ComboForUnreal) EngineType.Unreal else EngineType.Unity

        val builder = GameLogConfig.Builder().apply {
            this.engineType = engineType
        }

        gamelogPlugin = GameLogPlugin(builder.build())
        return gamelogPlugin!!
    }

    override fun start() {
        // Before buildPlugin runs there is no plugin, so start and report fall through to Unit and
        // do nothing.
        return gamelogPlugin?.start() ?: Unit
    }

    override fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        return gamelogPlugin?.report(logType, stackTrace, title, isHighPriority, customData) ?: Unit
    }
}
