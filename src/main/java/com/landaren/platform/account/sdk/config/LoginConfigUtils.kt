/*
 * Stores the login-button SwitchConfig as JSON through PreferenceUtils and reads it back. setEnv
 * switches the store name to a per-environment one, so call it before saveOrUpdate or obtain so
 * both use the same store. obtain returns null when there is no application context, no saved
 * value, or JSON that fails to parse.
 */
package com.landaren.platform.account.sdk.config

import com.google.gson.Gson
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.entity.SwitchConfig
import com.landaren.platform.utilities.PreferenceUtils

object LoginConfigUtils {
    fun setEnv(env: PorteEnv) {
        // The name appends env's string form.
        spName = "porte_sdk_config_${env}"
    }

    private var spName = "porte_sdk_config"
    private const val SWITCH_CONFIG_KEY = "switch_config"

    /**
     * 更新登录按钮配置
     */
    fun saveOrUpdate(config: SwitchConfig?) {
        if (config == null){
            return
        }

        // Configs enabling neither login are ignored, keeping any previously saved config.
        if (!config.hasPwdLogin && !config.hasSmsLogin){
            return
        }
        PorteInfo.applicationContext?.let {
            PreferenceUtils.saveString(
                it,
                spName,
                SWITCH_CONFIG_KEY,
                Gson().toJson(config)
            )
        }
    }

    /**
     * 获取按钮配置
     */
    fun obtain(): SwitchConfig? {
        PorteInfo.applicationContext?.let { context ->
            val str = PreferenceUtils.getString(context, spName, SWITCH_CONFIG_KEY)

            if (str.isNullOrEmpty()) {
                return null
            }
            try {
                return Gson().fromJson(str, SwitchConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: kotlin.run {
            return null
        }

        return null
    }
}
