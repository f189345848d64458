/*
 * Exposes game log reporting as a plugin backed by ShenHeManager under the business id "gamelog".
 * init() registers that business with a ShenHeConfig built from the GameLogConfig plus the app
 * area and an upload URL for the current environment. report() checks the size of the custom map,
 * wraps the fields and engine name in a GameLogEvent, and hands the event string to ShenHeManager
 * with the caller's priority flag. start, stop and destroy do nothing here.
 */
package com.landaren.astrolabe.gamelog_plugin

import android.util.Log

import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.event.IServiceInfo
import com.landaren.astrolabe.core.info.ACCBaseConfig
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.core.plugin.PluginIds
import com.landaren.astrolabe.log.log
import com.landaren.astrolabe.shenhe.ShenHeManager

class GameLogPlugin(
    private val config: GameLogConfig
) : BasePlugin<ACCBaseConfig>() {

    companion object {
        private const val TAG = "GameLogPlugin"
        const val BUSINESS_ID = "gamelog"
        /**
         * 0x1800 is 6144, compared against the character count of the map's toString().
         */
        private const val CUSTOM_LENGTH_LIMIT = 0x1800
    }

    override fun init() {
        //初始化ShenHeManager
        ShenHeManager.getInstance().add(
            context!!,
            businessId = BUSINESS_ID,
            config = gameLogConfigChange(config)
                .apply {
                    area = Params.App.area
                    reportUrl = "${IServiceInfo.switchEnv()}apm/dataUpload"
                }
                .build()
        )
    }

    private fun customCheck(customData: Map<String, String>?): Boolean {
        // For example, {k=v} counts 5; a null map becomes "null", counts 4 and passes.
        val length = customData.toString().length
        if (length > CUSTOM_LENGTH_LIMIT) {
            log.w(
                TAG, "CustomData exceeded the length limit, " +
                        "current length: $length byte, limit: $CUSTOM_LENGTH_LIMIT byte"
            )
            return false
        }
        return true
    }

    fun report(
        logType: String,
        stackTrace: String,
        title: String,
        isHighPriority: Boolean,
        customData: Map<String, String>?
    ) {
        if (customCheck(customData)) {
            val gameLogEvent = GameLogEvent(
                this,
                logType,
                stackTrace,
                title,
                config.engineType.name,
                customData
            )
            // When getEvent() returns null, nothing is sent and an error is logged instead.
            gameLogEvent.getEvent()?.let {
                ShenHeManager.getInstance()
                    .report(BUSINESS_ID, it.toString(), isHighPriority)
            } ?: log.e(TAG, "report failed, getEvent is Null")
        } else {
            Log.e(
                TAG,
                "CustomData exceeded the length limit, current length: ${customData.toString().length} byte, limit: $CUSTOM_LENGTH_LIMIT byte"
            )
        }
    }

    /**
     * Ignores data and installs a fresh default ACCBaseConfig.
     */
    override fun parseInitACCConfigData(data: Any) = run {
        accConfig = ACCBaseConfig()
        accConfig
    }

    override fun start() {

    }

    override fun stop() {

    }

    override fun destroy() {

    }

    override val ID get() = PluginIds.ID_PLUGIN_GAMELOG

    override val NAME get() = TAG

    override val VERSION get() = "1.18.1.3"
}
