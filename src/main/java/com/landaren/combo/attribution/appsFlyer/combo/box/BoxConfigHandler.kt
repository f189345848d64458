/*
 * Decides whether AppsFlyer may start, based on the appsflyer_config entry of the production
 * config. analyzeComboBoxConfig registers a ready/fail callback with ConfigCenter's prod config,
 * and either callback passes the map to handleConfig. handleConfig reads the enabled flag, checks
 * the device through isInBlackList and returns a ConfigResult. Disabled outcomes are reported to
 * MDKTracker as stage 2 and missing or unparsable config as stage 3.
 */
package com.landaren.combo.attribution.appsFlyer.combo.box

import android.os.Build
import com.torvinor.module.platform.trace.MDKTracker
import com.google.gson.annotations.SerializedName
import com.landaren.combo.attribution.appsFlyer.AppsFlyerHandler
import com.landaren.combo.attribution.appsFlyer.constant.AppsFlyerConstant
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.platform.utilities.JsonHelper
import org.json.JSONObject

object BoxConfigHandler {

    /**
     * Analyze whether the configuration of component box allows to enable AppsFlyer
     */
    fun analyzeComboBoxConfig(successAction: () -> Unit) {
        // successAction runs at most once per callback and only from inside it, so the caller
        // learns nothing synchronously from this method.
        ConfigCenter.prodConfig().registerConfigReadyCallback(
            object : ComboProdConfig.IConfigReadyCallback {
                override fun whenReady(config: Map<String, Any>) {
                    when (handleConfig(config)) {
                        ConfigResult.ENABLED -> successAction()
                        else -> return
                    }
                }

                // The fail path tells DISABLED apart from FAILED: an explicit disable is
                // respected, while a missing or broken config still lets a first activation
                // through.
                override fun whenFail(config: Map<String, Any>) {
                    when (handleConfig(config)) {
                        ConfigResult.ENABLED -> successAction()
                        ConfigResult.FAILED -> {
                            // Without a usable config, the first activation still enables AppsFlyer
                            if (AppsFlyerHandler.isFirstActive) {
                                AppsFlyerLogUtil.i(
                                    "AppsFlyer enabled due to first init",
                                    "box_config_load_local_failed"
                                )
                                successAction()
                            }
                        }
                        else -> return
                    }
                }
            })
    }

    /**
     * analyze the AppsFlyer part of the config
     */
    internal fun handleConfig(config: Map<String, Any>): ConfigResult {
        try {
            val appsFlyerConfig: Any? = config["appsflyer_config"]
            if (appsFlyerConfig != null) {
                AppsFlyerLogUtil.d("appsFlyerConfig: $appsFlyerConfig")
                // Serialising the value and re-parsing it turns whatever type the map holds
                // (nested map or object) into a JSONObject.
                val obj = JSONObject(JsonHelper.toJSONString(appsFlyerConfig))
                // optBoolean yields false when the key is absent or not a boolean, so a config
                // without enabled counts as DISABLED.
                val isEnabled: Boolean = obj.optBoolean("enabled")
                if (!isEnabled) {
                    AppsFlyerLogUtil.i("AppsFlyer is not enabled", "box_config_load_failed")
                    MDKTracker.trackAppsFlyerReport(
                        stage = 2,
                        ext = hashMapOf("isFirst" to if (AppsFlyerHandler.isFirstActive) AppsFlyerConstant.FIRST_ACTIVE_EVENT_REPORT else AppsFlyerConstant.NOT_FIRST_ACTIVE_EVENT_EVENT_REPORT)
                    )
                    return ConfigResult.DISABLED
                }
                // optString yields an empty string for a missing key, which isInBlackList treats
                // as not blacklisted.
                if (isInBlackList(obj.optString("device_blacklist"))) {
                    AppsFlyerLogUtil.i("AppsFlyer is in the blacklist", "box_config_load_failed")
                    MDKTracker.trackAppsFlyerReport(
                        stage = 2,
                        ext = hashMapOf("isFirst" to if (AppsFlyerHandler.isFirstActive) AppsFlyerConstant.FIRST_ACTIVE_EVENT_REPORT else AppsFlyerConstant.NOT_FIRST_ACTIVE_EVENT_EVENT_REPORT)
                    )
                    return ConfigResult.DISABLED
                }
                AppsFlyerLogUtil.i("AppsFlyer is enabled", "box_config_load_success")
                return ConfigResult.ENABLED
            } else {
                AppsFlyerLogUtil.i("No appsFlyerConfig found", "box_config_load_failed")
                MDKTracker.trackAppsFlyerReport(stage = 3)
            }
        } catch (e: Exception) {
            // Any exception, such as a non-JSON value, ends as FAILED rather than DISABLED, so the
            // first-activation fallback can still apply.
            AppsFlyerLogUtil.e("Error in analyzing ComboBox Config: ${e.message}")
            MDKTracker.trackAppsFlyerReport(stage = 3)
        }
        return ConfigResult.FAILED
    }

    /**
     * judge current device is in the blacklist
     * @param blackListString string from Combo Config
     */
    internal fun isInBlackList(blackListString: String?): Boolean {
        // An empty or null list means no device is blocked.
        if (blackListString.isNullOrEmpty()) {
            return false
        }
        val blackList: List<BlackListItem> =
            JsonHelper.toList(blackListString, BlackListItem::class.java)
        val osVersion = Build.VERSION.RELEASE
        val deviceModel = Build.MODEL
        // With model "Pixel 7" on release "13", entries {os "13", device "Pixel 7"}, {os "*",
        // device "Pixel 7"} and {os "13", device "*"} match, but {os "*", device "*"} matches no
        // clause.
        return blackList.firstOrNull {
            (it.device == deviceModel && it.osVersion == osVersion) ||
                    (it.osVersion == "*" && it.device == deviceModel) ||
                    (it.osVersion == osVersion && it.device == "*")
        }?.also {
            AppsFlyerLogUtil.d("device is in blacklist")
        } != null
    }

    data class BlackListItem(
        @SerializedName("os_version")
        val osVersion: String,
        @SerializedName("device_model")
        val device: String
    )

    /**
     * FAILED means the config could not be read, while DISABLED means it was read and turns
     * AppsFlyer off.
     */
    enum class ConfigResult {
        ENABLED,
        DISABLED,
        FAILED;
    }
}
