/*
 * Holds SDK-wide configuration in a single BaseInfo, which Holder creates and the companion's
 * getInstance hands out. init loads gameResource from config_combo.json through
 * Tools.getConfigMapJson, and gameInit marks the instance as initialised by setting isInit. Each
 * method defers to its director's redirect when one is reported.
 */
package com.torvinor.support.base

import android.content.Context
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * **SDK 的基础信息配置**
 */
class BaseInfo {
    /**
     * Set to true only by gameInit; nothing in this class resets it.
     */
    var isInit: Boolean = false

    /**
     * Stays empty until init runs; init replaces the whole map rather than adding to it.
     */
    var gameResource: Map<String, String> = LinkedHashMap()

    object Holder {
        @JvmField
        var m__m: RuntimeDirector? = null
        private val holder = BaseInfo()

        fun getHolder(): BaseInfo {
            m__m?.takeIf { it.isRedirect(0) }?.let {
                return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as BaseInfo
            }
            return holder
        }

    }

    fun init(activity: Context) {
        m__m?.takeIf { it.isRedirect(4) }?.let {
            it.invocationDispatch(4, this, activity)
            return
        }
        gameResource = Tools.getConfigMapJson(activity, "config_combo.json")
    }

    fun gameInit() {
        m__m?.takeIf { it.isRedirect(5) }?.let {
            it.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        isInit = true
    }


    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * Read once when the companion is initialised, so getInstance keeps returning that same
         * object afterwards.
         */
        private val instance = Holder.getHolder()
        fun getInstance(): BaseInfo {
            m__m?.takeIf { it.isRedirect(0) }?.let {
                return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as BaseInfo
            }
            return instance
        }
    }
}
