/*
 * Process-wide singleton that holds the game Activity and the game callback other modules read.
 * init must run before activity is read. Results sent through callback also go to the data report.
 */
package com.torvinor.framework.base

import android.app.Activity
import com.torvinor.framework.ComboCallback
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.ComboDataReportUtils

/**
 * 管理一些sdk所有module需要用到的配置，例如当前的游戏平台
 */
class SDKConfig private constructor() {

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    @Deprecated("不要使用和游戏Activity相关的内容了，和activity无关的context考虑用ComboApplication.getContext")
    lateinit var activity: Activity

    var callback: ComboCallback? = null

    fun init(activity: Activity, comboCallback: ComboCallback) {
        this.activity = activity
        // This also stores the activity on ComboApplication, so both places hold the same game
        // Activity.
        ComboApplication.setGameActivity(activity)

        this.callback = comboCallback
    }

    /**
     * 回调给游戏
     */
    fun callback(funcName: String, result: String) {
        callback?.onResult(funcName, result)
        ComboDataReportUtils.report("callback", funcName, "", result)
    }

    private object SDKConfigHolder {
        val holder = SDKConfig()
    }

    companion object {
        /**
         * JvmName makes Java callers see this getter as instance().
         */
        @get:JvmName("instance")
        val instance: SDKConfig = SDKConfigHolder.holder
        fun getInstance() = instance
        const val CHANNEL_CONFIG_PATH = "channel_config_v1.5.json"
        const val BASE_PRE_NAME = "combo_sdk_"

        const val PLAT="Android"
        const val PLAT_LOWER="android"
    }
}
