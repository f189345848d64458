/*
 * Collects the values used to build agreement URLs: environment, game biz, app id, channel id and
 * language. While appId and language are empty, they fall back to SDKInfo or ConfigCenter
 * defaults. channelId is derived from the client type and the SDK channel every time it is read.
 * Every accessor first defers to the RuntimeDirector in m__m under its own index, 0 to 7.
 */
package com.torvinor.module.ua

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object UAContext {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Stored as is with no fallback: unlike appId and language, a value of 0 does not trigger a
     * default.
     */
    var env: Int = 0
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    val gameBiz: String
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String
                }
            }
            return SDKInfo.gameBiz()
        }

    var appId: String = ""
        get() {
            m__m?.let {
                if (it.isRedirect(3)) {
                    return it.invocationDispatch(3, this, *ArrayHelper.EMPTY) as String
                }
            }
            // An empty stored app id counts as unset. The getter then reads the id from SDKInfo's
            // environment info on every access, without caching it.
            return if (field.isEmpty()) {
                SDKInfo.getEnvInfo().appId.toString()
            } else {
                field
            }
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(4)) {
                    it.invocationDispatch(4, this, value)
                    return
                }
            }
            field = value
        }

    val channelId: Int
        get() {
            m__m?.let {
                if (it.isRedirect(5)) {
                    return it.invocationDispatch(5, this, *ArrayHelper.EMPTY) as Int
                }
            }
            val type = SDKInfo.getClientType()
            // Client type 8 always maps to channel 3, before the oversea flag or the SDK channel
            // is checked.
            if (type == 8) {
                return 3
            }
            val isOversea = ConfigCenter.currentConfig().isOversea
            SDKInfo.getChannelId().run {

                // Channels up to 3 pass through, and on oversea configs every channel passes
                // through; otherwise a larger channel collapses to 1. For example, channel 5 gives
                // 1 at home and 5 oversea, while channel 2 gives 2 in both.
                if (this <= 3 || isOversea) {
                    return this
                }
                return 1
            }
        }

    var language: String = ""
        get() {
            m__m?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
                }
            }
            // With no language set, the default follows the oversea flag: en oversea, zh-cn
            // otherwise. Setting an empty string restores this default.
            return if (field.isEmpty()) {
                if (ConfigCenter.currentConfig().isOversea) "en" else "zh-cn"
            } else {
                field
            }
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(7)) {
                    it.invocationDispatch(7, this, value)
                    return
                }
            }
            field = value
        }
}
