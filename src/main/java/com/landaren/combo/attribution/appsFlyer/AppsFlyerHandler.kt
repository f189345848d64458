/*
 * Wraps the AppsFlyer SDK for overseas builds. initAppsFlyer loads the first-activation flag and
 * dev key, and once the box config callback fires, realInitAppsFlyer initializes the SDK; it also
 * starts the SDK right away when the runtime config skips consent. Otherwise startAppsFlyer has to
 * be called later with the consent choices; it does nothing before init and issues the SDK start
 * at most once. Events logged before onAppsFlyerStartSuccess runs are queued, then flushed by it
 * after it sends the one-time activation event and persists that it was sent.
 */
package com.landaren.combo.attribution.appsFlyer

import android.app.Application
import android.content.Context
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.attribution.appsFlyer.combo.box.BoxConfigHandler
import com.landaren.combo.attribution.appsFlyer.combo.config.ComboConfigHandler
import com.landaren.combo.attribution.appsFlyer.constant.AppsFlyerConstant
import com.landaren.combo.attribution.appsFlyer.constant.InternalAppsFlyerEvent
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LaunchTrace
import com.landaren.platform.utilities.JsonHelper
import com.landaren.platform.utilities.PreferenceUtils

object AppsFlyerHandler {
    /**
     * Set only in initAppsFlyer after the oversea check, so every method that reads it needs
     * initAppsFlyer to have passed that check first.
     */
    private lateinit var context: Application

    private var appsFlyerDevKey: String = ""

    // 用于存储缓存事件信息的列表
    private var cachedEvents: MutableList<CachedEvent> = mutableListOf()

    /**
     * startAppsFlyer returns early until this is set by realInitAppsFlyer.
     */
    private var isAppsFlyerInited: Boolean = false
    /**
     * Set before the SDK start call is issued, so later startAppsFlyer calls only update consent.
     */
    private var isAppsFlyerStartInvoked: Boolean = false
    /**
     * Set by onAppsFlyerStartSuccess; logEvent sends directly when true and queues when false.
     */
    private var isAppsFlyerStarted: Boolean = false

    /**
     * Defaults to true, is overwritten from preferences in initAppsFlyer, and is cleared once the
     * activation event is sent.
     */
    var isFirstActive = true
    /**
     * When "dev", realInitAppsFlyer enables SDK debug logging and sets the minimum time between
     * sessions to zero.
     */
    var env = ""
    /**
     * 初始化Appsflyer
     */
    fun initAppsFlyer(context: Application) {
        AppsFlyerLogUtil.i("initAppsFlyer", "begin")
        // Non-overseas configs return before any field is set, so the SDK is never initialized and
        // logEvent keeps queueing.
        if (!ConfigCenter.currentConfig().isOversea()) {
            AppsFlyerLogUtil.i("initAppsFlyer", "not_oversea")
            return
        }
        this.context = context
        this.isFirstActive = loadLocalActiveStatus()
        AppsFlyerLogUtil.d("isFirstActive: $isFirstActive")
        // A null dev key ends init here, after context and isFirstActive have already been set.
        val devKey = ComboConfigHandler.analyzeComboAppsFlyerConfig(context) ?: return
        this.appsFlyerDevKey = devKey
        AppsFlyerLogUtil.d("appsFlyerDevKey: $appsFlyerDevKey")
        AppsFlyerSilentPushReporter.reportSilentPushLite(context)
        // SDK init is deferred into this callback, so it runs only when BoxConfigHandler invokes
        // the lambda.
        BoxConfigHandler.analyzeComboBoxConfig {
            MDKTracker.trackAppsFlyerReport(
                stage = AppsFlyerConstant.APPS_FLYER_INIT_START_STAGE,
                ext = hashMapOf(
                    // 传入当前是否是是首次激活
                    "isFirst" to (if (isFirstActive) AppsFlyerConstant.FIRST_ACTIVE_EVENT_REPORT else AppsFlyerConstant.NOT_FIRST_ACTIVE_EVENT_EVENT_REPORT)
                )
            )
            realInitAppsFlyer()
        }
    }

    /**
     * 打点
     */
    fun logEvent(params: String?) {
        // Only String values are kept, e.g. {"event_name":"buy","price":3,"sku":"a"} becomes
        // {event_name=buy, sku=a}. A null parse result counts as empty, and a missing event_name
        // returns without logging anything.
        val paramsMap = JsonHelper.toMaps<Any?>(params)
        val stringStringMap = (paramsMap ?: emptyMap()).let {
            it.mapNotNull { entry ->
                val key = entry.key
                val value = entry.value
                when (value) {
                    is String -> key to value
                    else -> null
                }
            }.toMap()
        }
        val eventName = stringStringMap["event_name"] ?: return
        return logEvent(
            eventValues = stringStringMap,
            eventType = eventName
        )
    }

    /**
     * 打点
     */
    fun logEvent(eventName: String, map: Map<String, String>) {
        logEvent(eventValues = map, eventType = eventName)
    }

    /**
     * 打点
     */
    fun logEvent(eventValues: Map<String, Any> = mapOf(), eventType: String) {
        // Events logged before start succeeds are queued in arrival order rather than dropped.
        if (isAppsFlyerStarted) {
            logAppsFlyerEvent(eventValues, eventType)
            AppsFlyerLogUtil.d("logAppsFlyerEvent: $eventType eventValues: $eventValues")
        } else {
            cacheEvent(eventValues, eventType)
        }
    }

    /**
     * 初始化Appsflyer
     */
    internal fun realInitAppsFlyer() {
        if (env == "dev") {
            AppsFlyerLogUtil.d("realInitAppsFlyerInternal: $env")
            AppsFlyerLib.getInstance().setDebugLog(true)
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0)
        }
        val conversionListener: AppsFlyerConversionListener =
            AppsFlyerHandlerRealInitAppsFlyerConversionDataListenerClosure()
        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, context)
        isAppsFlyerInited = true
        // With consent skipped, the SDK starts as a non-GDPR user with ads granted; otherwise it
        // waits for an outside startAppsFlyer call.
        if (skipConsent()) {
            AppsFlyerLogUtil.d("skipConsent")
            // 拉起AppsFlyer
            startAppsFlyer(
                isGDPRUser = false,
                adGranted = true,
                startFromApplication = true
            )
        }
    }

    private fun skipConsent() = ConfigCenter.runtimeConfig().defaultConsentConfig()



    /**
     * AppsFlyer拉起成功
     */
    fun onAppsFlyerStartSuccess() {
        // The flag is set first so the activation event below goes straight to the SDK, ahead of
        // the flushed cached events.
        isAppsFlyerStarted = true

        if (isFirstActive) {
            logEvent(
                emptyMap(),
                InternalAppsFlyerEvent.EVENT_ACTIVE.eventName
            )
            AppsFlyerLogUtil.i("AppsFlyer active event sent", "apps_flyer_active_event_success")
            saveActiveStatusToLocalCache()
        }

        logCachedEvents()
    }

    /**
     * 拉起AppsFlyer
     */
    fun startAppsFlyer(
        isGDPRUser: Boolean,
        adGranted: Boolean,
        startFromApplication: Boolean // 是否是从Application启动的
    ) {
        // Before init this is a no-op, and no consent is applied.
        if (!isAppsFlyerInited) return
        // Consent is applied on every call after init, even after start, so repeated calls can
        // change it.
        changeAppsFlyerConsentSettings(isGDPRUser, adGranted)
        if (isAppsFlyerStartInvoked) return
        isAppsFlyerStartInvoked = true

        var startContext: Context = context
        // 是从Application启动的
        if (startFromApplication) {
            // The SDK waits for a customer user id, which setCustomerIdAndLogSession supplies
            // after start with the launch trace id. The other branch sets the id before start and
            // uses the current activity, falling back to the application.
            AppsFlyerLib.getInstance().waitForCustomerUserId(true)

        } else {
            AppsFlyerLib.getInstance().setCustomerUserId(LaunchTrace.getLaunchTraceId())
            startContext = ComboApplication.getCurrentActivity() ?: context
        }
        AppsFlyerLib.getInstance().start(startContext, appsFlyerDevKey, AppsFlyerHandlerStartAppsFlyerClosure())

        if (startFromApplication) {
            AppsFlyerLib.getInstance()
                .setCustomerIdAndLogSession(LaunchTrace.getLaunchTraceId(), context)
        }
    }

    /**
     * 修改设置权限
     */
    private fun changeAppsFlyerConsentSettings(isGDPRUser: Boolean, adGranted: Boolean) {
        if (isGDPRUser) {
            // adGranted is passed for both arguments of forGDPRUser.
            AppsFlyerLib.getInstance().setConsentData(
                AppsFlyerConsent.forGDPRUser(
                    adGranted,
                    adGranted
                )
            )
        } else {
            AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forNonGDPRUser())
        }
    }

    /**
     * 调用Appsflyer打点
     */
    private fun logAppsFlyerEvent(
        eventValues: Map<String, Any>,
        eventName: String
    ) {
        // Results are only logged; a failed event is not queued again.
        AppsFlyerLib.getInstance().logEvent(context,
            eventName,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    AppsFlyerLogUtil.d("Event sent successfully")
                }

                override fun onError(errorCode: Int, errorDesc: String) {
                    AppsFlyerLogUtil.d(
                        """
							Event failed to be sent:
							Error code: $errorCode
							Error description: $errorDesc
						""".trimIndent()
                    )
                }
            })
    }

    /**
     * 把未分发的事件记录下来
     */
    private fun cacheEvent(eventValues: Map<String, Any>, eventName: String) {
        cachedEvents.add(CachedEvent(eventValues, eventName))
    }

    /**
     * 打点记录中剩余的事件
     */
    private fun logCachedEvents() {
        // Sends each queued event in insertion order, then empties the queue.
        cachedEvents.forEach { (eventValues, eventName) ->
            logAppsFlyerEvent(eventValues, eventName)
        }
        cachedEvents.clear()
    }

    // 保存首次激活状态到本地
    private fun saveActiveStatusToLocalCache() {
        // Clears the in-memory flag and stores "active"; loadLocalActiveStatus treats any
        // non-empty stored value as already activated.
        isFirstActive = false
        PreferenceUtils.saveString(context, "apps_flyer_sp", "apps_flyer_active_key", "active")
    }

    private fun loadLocalActiveStatus(): Boolean {
        var firstActive = true
        // If reading the preference throws, the error is logged and the result stays true, so this
        // launch counts as the first activation.
        try {
            val status = PreferenceUtils.getString(context, "apps_flyer_sp", "apps_flyer_active_key")
            AppsFlyerLogUtil.d("load active status: $status")
            // 如果有存储内容，说明首次激活事件已经发送
            if (!status.isNullOrEmpty()) {
                firstActive = false
            }
        } catch (e: Exception) {
            AppsFlyerLogUtil.e(
                "Error in handling active event: ${e.message}",
                "apps_flyer_active_event_failed"
            )
        }

        return firstActive
    }


    /**
     * Destructured positionally in logCachedEvents, where eventType is bound to the name
     * eventName.
     */
    data class CachedEvent(
        val eventValues: Map<String, Any>,
        val eventType: String
    )
}
