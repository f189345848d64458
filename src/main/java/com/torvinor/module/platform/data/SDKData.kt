/*
 * Keeps one process-wide SDKData holding the current role data, user data, init options and a view
 * of the channel configuration. The object is created inside the private SDKDataHolder and read
 * once into the companion's instance, which every caller shares. Each accessor runs the same
 * redirect check as GameData, through its class's own static runtimeDirector, before it uses local
 * state.
 */
package com.torvinor.module.platform.data

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 相当于一个饿汉单例Holder，持有sdk的全局变量
 */
class SDKData private constructor() {

    /**
     * Declared as a val, so the same GameData lives as long as the instance; reset it with clear()
     * rather than replacing it.
     */
    val gameData: GameData = GameData()
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(0)) {
                    return field.invocationDispatch(
                        0,
                        this,
                        ArrayHelper.EMPTY
                    ) as GameData
                }
            }
            return field
        }

    /** 用户信息*/
    var userData: UserData? = null
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(1)) {
                    return field.invocationDispatch(
                        1,
                        this,
                        ArrayHelper.EMPTY
                    ) as UserData?
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(2)) {
                    field.invocationDispatch(2, this, value)
                    return
                }
            }
            field = value
        }

    /** Init参数*/
    var initData: InitData = InitData()
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(3)) {
                    return field.invocationDispatch(
                        3,
                        this,
                        ArrayHelper.EMPTY
                    ) as InitData
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let { field ->
                if (field.isRedirect(4)) {
                    field.invocationDispatch(4, this, value)
                    return
                }
            }
            field = value
        }

    /** 当前环境的渠道配置*/
    val channelParams: EnvConfig
        get() {
            runtimeDirector?.let { field ->
                if (field.isRedirect(5)) {
                    return field.invocationDispatch(
                        5,
                        this,
                        ArrayHelper.EMPTY
                    ) as EnvConfig
                }
            }
            // Not cached: each read asks ConfigCenter again, so a configuration change shows up on
            // the next read.
            return ConfigCenter.currentConfig()
        }

    private object SDKDataHolder {
        /**
         * The holder has a director of its own, apart from the companion's, so index 0 here refers
         * only to holder.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /**
         * This getter runs when the companion initialises instance. Redirects set on index 0
         * afterwards do not change the instance already stored there.
         */
        val holder: SDKData = SDKData()
            get() {
                runtimeDirector?.let { field ->
                    if (field.isRedirect(0)) {
                        return field.invocationDispatch(
                            0,
                            this,
                            ArrayHelper.EMPTY
                        ) as SDKData
                    }
                }
                return field
            }
    }

    companion object {

        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        /** 全局sdkdata，单例持有所有共享变量 */
        @get:JvmName("instance")
        val instance: SDKData = SDKDataHolder.holder
        /**
         * The instance getter is renamed to "instance" on the JVM because its default name,
         * getInstance, would clash with this function's signature.
         */
        fun getInstance() = instance

        const val SPLASH_NAME = "sdk_splash.png"
    }
}
