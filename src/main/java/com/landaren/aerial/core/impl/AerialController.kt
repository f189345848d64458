/*
 * Coordinates SDK start-up and event reporting. init registers listeners, initializes the extra
 * parameter providers and the param center, records the first launch in local storage, then
 * requests the remote upload config. The config callback picks normal, fallback or disabled mode
 * and builds a ReportConfig. When reporting is enabled, it initializes the reporter and pushes the
 * config to the param center, whose completion lambda broadcasts SDK_INIT_SUCCESS; otherwise every
 * listener gets SDK_INIT_FAILED. The reporter is itself registered as a listener, so it receives
 * the same init events as callers, and report calls and cache updates pass straight through to the
 * reporter and param center.
 */
package com.landaren.aerial.core.impl

import android.os.Build
import com.google.gson.reflect.TypeToken
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.bean.AerialEvent.SDK_INIT_FAILED
import com.landaren.aerial.core.bean.AerialEvent.SDK_INIT_FIRST_TIME
import com.landaren.aerial.core.bean.AerialEvent.SDK_INIT_SUCCESS
import com.landaren.aerial.core.bean.MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED
import com.landaren.aerial.core.bean.MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS
import com.landaren.aerial.core.bean.TYPE_ATTRIBUTION_INIT_FIRST_ACTIVE
import com.landaren.aerial.core.bean.TYPE_ATTRIBUTION_INIT_NOT_FIRST_ACTIVE
import com.landaren.aerial.core.impl.collect.AerialParamCenter
import com.landaren.aerial.core.impl.reporter.AerialReporter
import com.landaren.aerial.core.network.BaseResponse
import com.landaren.aerial.core.network.BlackListItem
import com.landaren.aerial.core.network.NetworkService
import com.landaren.aerial.core.network.UploadConfig
import com.landaren.aerial.core.utils.AttributionTracker
import com.landaren.aerial.core.utils.Constants
import com.landaren.aerial.core.utils.GsonUtil
import com.landaren.aerial.core.utils.LocalStorage
import com.landaren.aerial.core.utils.LogUtil

/**
 * aerial控制器
 *
 */
internal class AerialController {

    /**
     * The same instance is passed to the reporter on the next line, so both work on one parameter
     * center.
     */
    private val aerialParamCenter = AerialParamCenter()

    private val aerialReporter = AerialReporter(aerialParamCenter)

    /**
     * Only init fills this list: caller listeners first, then the reporter, so callers get each
     * event before the reporter does. Nothing clears it, so each init call appends the listeners
     * again.
     */
    private val aerialListeners: MutableList<IAerialEventListener> = mutableListOf()

    //<editor-fold desc="对外功能接口">

    fun doReport(map: Map<String, String>) {
        // The map is passed through unchanged; unlike the String overload, no value filtering
        // happens on this path.
        aerialReporter.doReport(map)
    }

    /**
     * 执行上传事件的操作，值不是字符串的字段会被丢弃
     *
     * @param paramStr
     */
    @Suppress("UNCHECKED_CAST")
    fun doReport(paramStr: String) {
        // An empty string skips parsing and reports an empty map. Otherwise the JSON is parsed as
        // an object, and a parse exception or a JSON null also yields an empty map. Example:
        // {"a":"x","b":2} keeps only a -> x, because 2 is not parsed as a String and is dropped
        // with a log.
        val map = if (paramStr.isNotEmpty()) {
            try {
                GsonUtil.gson.fromJson<Map<String, Any>>(paramStr, object : TypeToken<Map<String, Any>>() {}.type) ?: mapOf()
            } catch (e: Exception) {
                LogUtil.e("exception when castToMap with $paramStr")
                mapOf()
            }.filter {
                // Only String values pass, which is what lets the unchecked cast to Map<String,
                // String> below hold. Nested objects, arrays, numbers and booleans are logged and
                // dropped.
                val isString = it.value is String
                if (!isString) {
                    LogUtil.e("error format: ${it.key} -> ${it.value}")
                }
                isString
            } as Map<String, String>
        } else mapOf()
        aerialReporter.doReport(map)
    }

    fun updateProviderValue(key: String, value: String) {
        aerialParamCenter.updateCache(key, value)
    }

    //</editor-fold>

    fun disable() {
        // Only the reporter is switched off; the listeners and the param center are left as they
        // are.
        aerialReporter.disable()
    }

    /**
     * 初始化，包含回调
     *
     * @param aerialConfig 配置
     */
    fun init(aerialConfig: AerialConfig) {
        // Listeners are registered before anything else so the SDK_INIT_FIRST_TIME event fired
        // below reaches them.
        aerialListeners.addAll(aerialConfig.listeners)
        aerialListeners.add(aerialReporter)

        //初始化外部provider
        aerialConfig.extraParamProviders.forEach {
            it.init(aerialConfig.context)
        }
        //初始化aerialParamCenter
        aerialParamCenter.init(aerialConfig.extraParamProviders, aerialConfig.sdkParam.appId, aerialConfig.area)

        // 通过config接口获取配置
        LogUtil.d("start request upload config.")

        // 首次初始化的时候，需要走降级逻辑
        val isFirstInit = LocalStorage.getInt("AERIAL_SP_KEY_INIT", Constants.FIRST_INIT) == Constants.FIRST_INIT
        // The flag is read before the next line overwrites it, so isFirstInit stays true for this
        // whole init, including the async callbacks that capture it, while every later launch
        // reads NOT_FIRST_INIT. The flag is written before the config request returns, so the
        // fallback path runs on the first launch only, even if that launch's request fails.
        if (isFirstInit) {
            LocalStorage.saveInt("AERIAL_SP_KEY_INIT", Constants.NOT_FIRST_INIT)
            aerialListeners.forEach {
                it.onReceiveEvent(SDK_INIT_FIRST_TIME, "init first time")
            }
        }
        NetworkService.loadConfig(aerialConfig.sdkParam, object : NetworkService.ILoadConfigCallback {

            override fun onSuccess(response: BaseResponse<UploadConfig>, ext: MutableMap<String, String>?) {
                // A missing data payload is replaced by a default UploadConfig rather than being
                // sent down the failure path.
                onLoadConfigSuccess(response.data ?: UploadConfig(), ext)
            }

            override fun onFailure(msg: String, ext: MutableMap<String, String>?) {
                LogUtil.e("request upload config failed: $msg")
                onLoadConfigFailure(msg, ext)
            }

            /**
             * 加载配置_成功
             *
             * @param uploadConfig 上传配置
             */
            private fun onLoadConfigSuccess(uploadConfig: UploadConfig, ext: MutableMap<String, String>?) {
                LogUtil.d("loadConfig success: $uploadConfig")
                // Reporting is on only if the server enables it and this device is not
                // blacklisted. The value is used only on the normal path, because both fallback
                // branches below build their own ReportConfig.
                val enable = uploadConfig.enabled && !isInBlackList(uploadConfig.blackList)
                LogUtil.v("enable : $enable")
                val paramString = uploadConfig.params
                // params is a JSON string mapping names to string lists. A malformed string is
                // logged and gives an empty map, which leads to the empty allowed-fields branch.
                // Example: {"allowed_fields":["a","b"]} yields allowedParams [a, b].
                val params = try {
                    @Suppress("RemoveExplicitTypeArguments")
                    GsonUtil.gson.fromJson<Map<String, List<String>>>(paramString, object : TypeToken<Map<String, List<String>>>() {}.type)
                        ?: mapOf()
                } catch (e: Exception) {
                    LogUtil.e("exception when castToMap with $paramString")
                    mapOf()
                }
                val allowedParams = params["allowed_fields"] ?: listOf()
                // An empty allow-list is handled like a failed load. The first launch falls back
                // to reporting everything (enabled, all allowed), while later launches disable
                // reporting. This branch does not consult enable, so neither the blacklist nor the
                // server switch affects it.
                if (allowedParams.isEmpty()) {
                    if (isFirstInit) {
                        // 首次激活，走降级逻辑，正常上传事件
                        val typeExt = mutableMapOf("type" to "$TYPE_ATTRIBUTION_INIT_FIRST_ACTIVE")
                        // When ext is present, it is mutated in place to add the type key and then
                        // passed on; otherwise the new map is used on its own.
                        val trackExt = ext?.apply { putAll(typeExt) } ?: typeExt
                        AttributionTracker.attributionTracker?.invoke(STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, trackExt)
                        onResult(ReportConfig(true, true, listOf()), "init sdk with fallback")
                    } else {
                        val typeExt = mutableMapOf("type" to "$TYPE_ATTRIBUTION_INIT_NOT_FIRST_ACTIVE")
                        val trackExt = ext?.apply { putAll(typeExt) } ?: typeExt
                        AttributionTracker.attributionTracker?.invoke(STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, trackExt)
                        onResult(ReportConfig(false, false, listOf()), "parse config error")
                    }
                } else {
                    // Elapsed time is measured from AttributionTracker's start mark, and the mark
                    // is then reset to 0. Example: a start of 1000 ms and a current time of 1350
                    // ms report time 350.
                    val timeEnd = System.currentTimeMillis()
                    // 计算加载配置成功耗时
                    val time = timeEnd - AttributionTracker.attributionInitStartTime
                    // 重置开始时间，报告耗时
                    AttributionTracker.attributionInitStartTime = 0
                    val timeExt = mutableMapOf("time" to "$time")
                    val trackExt = ext?.apply { putAll(timeExt) } ?: timeExt
                    AttributionTracker.attributionTracker?.invoke(STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS, trackExt)
                    // On the normal path isAllAllowed is false, so only the server's allowed
                    // fields apply, and the server's interval replaces the default.
                    onResult(ReportConfig(enable, false, allowedParams, uploadConfig.interval), "init sdk upload: ${uploadConfig.enabled}")
                }
            }

            /**
             * 加载配置_失败
             *
             * @param msg 消息
             */
            private fun onLoadConfigFailure(msg: String, ext: MutableMap<String, String>?) {
                LogUtil.e("loadConfig failed, retryCnt=$msg")
                // This uses the same first-launch split as an empty allow-list, except that the
                // non-first case passes the network error text to listeners.
                if (isFirstInit) {
                    // 首次激活，走降级逻辑，正常上传事件
                    val typeExt = mutableMapOf("type" to "$TYPE_ATTRIBUTION_INIT_FIRST_ACTIVE")
                    val trackExt = ext?.apply { putAll(typeExt) } ?: typeExt
                    AttributionTracker.attributionTracker?.invoke(STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, trackExt)
                    onResult(ReportConfig(true, true, listOf()), "init sdk with fallback")
                } else {
                    val typeExt = mutableMapOf("type" to "$TYPE_ATTRIBUTION_INIT_NOT_FIRST_ACTIVE")
                    val trackExt = ext?.apply { putAll(typeExt) } ?: typeExt
                    AttributionTracker.attributionTracker?.invoke(STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, trackExt)
                    onResult(ReportConfig(false, false, listOf()), msg)
                }
            }

            /**
             * 结果回调
             *
             * @param reportConfig 上报配置
             * @param msg 消息
             */
            private fun onResult(reportConfig: ReportConfig, msg: String) {
                // When reporting is disabled, neither the reporter nor the param center is
                // initialized, and listeners get SDK_INIT_FAILED. When it is enabled,
                // SDK_INIT_SUCCESS is sent only from the param center's completion lambda.
                if (reportConfig.enabled) {
                    // The reporter is initialized before the param center receives the config.
                    aerialReporter.init(
                        aerialConfig.context, aerialConfig.area, aerialConfig.env,
                        reportConfig.intervalSeconds, launchTraceId = aerialConfig.launchTraceId
                    )

                    aerialParamCenter.onConfigChanged(aerialConfig.context, reportConfig) {
                        LogUtil.v("on init success")
                        onInitSuccess(msg)
                    }
                } else {
                    onInitFailed(msg)
                }
            }
        })
    }

    /**
     * 初始化失败
     *
     * @param msg 消息
     */
    private fun onInitFailed(msg: String) {
        // The reporter also receives this event, because it is in the listener list.
        aerialListeners.forEach {
            it.onReceiveEvent(SDK_INIT_FAILED, msg)
        }
    }

    /**
     * 初始化成功
     *
     */
    internal fun onInitSuccess(msg: String) {
        // Because it is internal, it can be called from elsewhere in the module as well as from
        // onResult.
        aerialListeners.forEach {
            it.onReceiveEvent(SDK_INIT_SUCCESS, msg)
        }
    }

    /**
     * 黑名单判断，没有黑名单的情况下返回false
     * 若机型和系统版本命中某一项，则不走event上报接口
     *
     * @param blackListString 黑名单JSON
     * @return
     */
    private fun isInBlackList(blackListString: String?): Boolean {
        // A null or empty blacklist means the device is not blacklisted. Unparseable JSON is
        // logged and treated as an empty list, so it never disables reporting.
        if (blackListString.isNullOrEmpty()) {
            return false
        }
        val blackList = try {
            @Suppress("RemoveExplicitTypeArguments")
            GsonUtil.gson.fromJson<List<BlackListItem>>(blackListString, object : TypeToken<List<BlackListItem>>() {}.type) ?: listOf()
        } catch (e: Exception) {
            LogUtil.e("exception when castToList with $blackListString")
            listOf()
        }
        // Matching uses the OS release string and the model, and "*" is a wildcard on one side
        // only. Example: with model M1 and release 14, entries {M1, 14}, {M1, *} and {*, 14}
        // match, while {*, *} does not.
        val deviceOS = Build.VERSION.RELEASE
        val deviceName = Build.MODEL
        val isIn = blackList.find {
            (it.device == deviceName && it.osVersion == deviceOS) ||
                    (it.osVersion == "*" && it.device == deviceName) || (it.osVersion == deviceOS && it.device == "*")
        } != null
        if (isIn) {
            LogUtil.d("device is in blacklist")
        }
        return isIn
    }

    /**
     * Fallback configs pass isAllAllowed true with an empty field list and this default interval;
     * only the normal path supplies a server interval.
     */
    data class ReportConfig(val enabled: Boolean, val isAllAllowed: Boolean, val allowedFields: List<String>, val intervalSeconds: Int = Constants.DEFAULT_TELEMETRY_INTERVAL_SECONDS)
}
