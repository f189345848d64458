/*
 * Routes game attribution events to two sinks: AppsFlyerHandler, and the Aerial SDK reached
 * through AerialProxy, adding gamebiz, aid (the user open id) and uid (the role id) to each Aerial
 * report. init sets up AppsFlyer, reads the Aerial app id from manifest meta-data and registers a
 * config-ready callback. onGameInitSuccess schedules Aerial initialisation, and realInit builds
 * the AerialConfig from the appId, area and env held in this object. cps and registerCps are
 * cached whenever they are set and pushed again in realInit. The enable counter gates Aerial
 * reporting, and Dispatcher maps string function names onto these methods.
 */
package com.landaren.combo.attribution

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaren.aerial.core.AerialConfig
import com.landaren.aerial.core.SDKParam
import com.landaren.aerial.core.api.IExtraParamProvider
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.combo.attribution.appsFlyer.AppsFlyerHandler
import com.landaren.combo.attribution.appsFlyer.AppsFlyerSilentPushReporter
import com.landaren.combo.attribution.appsFlyer.constant.InternalAppsFlyerEvent
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.attribution.util.AerialProxy
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LaunchTrace
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.trace.KibanaDataReport
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

object AttributionModule : IAttributionModuleInternal {
    const val ATTR_APP_ID = "aerial_app_id"
    const val EVENT_NAME = "event_name"
    const val EVENT_DETAIL = "event_detail"

    const val FUNC_REPORT_ATTRIBUTION = "report_event"
    const val FUNC_SET_CPS_INFO = "set_cps_info"
    const val FUNC_REGISTER_KIBANA_REPORTER = "register_kibana_reporter"
    const val FIREBASE_APP_INSTANCE_ID_KEY = "combo-firebase-instance-id"
    const val HO_YO_LINK_LAUNCH_URI = "launch_app_uri"

    // sdk key/secret
    internal var appId: String = ""
    private var appKey: String = ""
    private var appSecret: String = ""
    // 大区
    internal var area: String = "cn"
    internal var env = ""

    /**
     * A negative value makes every Aerial reporting path return early. A positive value lets
     * onGameInitSuccess schedule Aerial init. Zero does neither.
     */
    internal val enable = AtomicInteger(0)
    internal val isGameInit = AtomicBoolean(false)
    private val isInitAerial = AtomicBoolean(false)

    /**
     * Only the first call of reportAttributionInner sees true, so only that report is timed as the
     * ATTR_FIRST_TIME performance action.
     */
    private var isFirstReport = AtomicBoolean(true)

    // 活动链接来源
    private var cps = ""
    // 注册来源
    private var registerCps = ""

    //上报归因事件初始化回调
    private var onAttributionInit:(() -> Unit)? = null

    /**
     * Null or empty arguments are skipped, so the stored value is kept: setCpsInfo(null, "abc")
     * updates only cps. Values are cached as well as pushed so that realInit can apply them after
     * Aerial starts.
     */
    override fun setCpsInfo(registerCps: String?, cps: String?) {
        if (registerCps.isNullOrEmpty().not()) {
            AttributionModule.registerCps = registerCps ?: ""
            AerialProxy.aerial?.updateProviderValue("register_cps", registerCps ?: "")
        }
        if (cps.isNullOrEmpty().not()) {
            AttributionModule.cps = cps ?: ""
            AerialProxy.aerial?.updateProviderValue("cps", cps ?: "")
        }
    }

    /**
     * 上报JSON字符串形式的归因事件,只保留字符串类型的值
     */
    fun reportAttributionInvoke(params:String) {
        // AppsFlyer receives the event before the enable check, so it is logged even when Aerial
        // reporting is switched off.
        AppsFlyerHandler.logEvent(params)
        if (enable.get() < 0) {
            return
        }
        // If the string does not parse into a map, paramsMaps is null and an empty map is
        // reported. Otherwise gamebiz, aid and uid replace any keys of the same name sent by the
        // caller.
        val paramsMaps = GsonUtils.toMaps<Any?>(params)?.apply {
            put("gamebiz", SDKInfo.gameBiz())
            val uid = SDKData.getInstance().userData?.openId ?: ""
            put("aid", uid)
            put("uid", SDKData.getInstance().gameData.roleId)
        }
        // Only String values survive the filter: {"level":5,"name":"x"} sends name but drops
        // level.
        @Suppress("UNCHECKED_CAST")
        AerialProxy.aerial?.reportAttribution((paramsMaps?.filterValues { it is String } as Map<String, String>?) ?: emptyMap())
    }

    /**
     * Reports from this public path carry isdefaultevent "0". The internal helpers rely on the
     * default isDefault = true and send "1".
     */
    override fun reportAttribution(eventName: String, params: Map<String, String>) {
        AppsFlyerHandler.logEvent(eventName, params)
        reportAttributionInner(eventName, params, false)
    }

    internal fun reportAttributionInner(
        eventName: String,
        params: Map<String, String> = emptyMap(),
        isDefault: Boolean = true
    ) {
        if (enable.get() < 0) {
            return
        }
        // The value is read before it is cleared so that the end of the method knows whether this
        // call opened the timing action.
        val isFirst = isFirstReport.get()
        if (isFirst) {
            isFirstReport.set(false)
            ComboInternal.performanceModule()?.onActionStart("ATTR_FIRST_TIME", "LOCAL")
        }
        // With map plus, the right-hand entries win, so caller params cannot override event_name,
        // isdefaultevent, gamebiz, aid or uid.
        AerialProxy.aerial?.reportAttribution(
            params + mapOf(
                EVENT_NAME to eventName,
                "isdefaultevent" to if (isDefault) "1" else "0",
                "gamebiz" to SDKInfo.gameBiz(),
                "aid" to "${SDKData.getInstance().userData?.openId ?: ""}",
                "uid" to SDKData.getInstance().gameData.roleId
            )
        )

        // The action is closed only by the call that opened it.
        if (isFirst) {
            ComboInternal.performanceModule()?.onActionEnd("ATTR_FIRST_TIME")
        }
    }

    override fun reportLogin(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_LOGIN.eventName, params)
        // AppsFlyer gets only the aid here, not the login params that went to Aerial.
        AppsFlyerHandler.logEvent(mapOf("aid" to "${SDKData.getInstance().userData?.openId ?: ""}"), InternalAppsFlyerEvent.EVENT_LOGIN.eventName)
    }

    override fun reportPay(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_PAY_SUCCESS.eventName, params)
        AppsFlyerHandler.logEvent(eventType = InternalAppsFlyerEvent.EVENT_PAY_SUCCESS.eventName)
    }

    override fun reportOrder(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_CREATE_ORDER.eventName, params)
        AppsFlyerHandler.logEvent(eventType = InternalAppsFlyerEvent.EVENT_CREATE_ORDER.eventName)
    }

    override fun reportSilentPushFull(params: Map<String, String>) {
        reportAttributionInner("event_silent_push_full", params)
    }

    override fun reportConsent(params: Map<String, String>) {
        reportAttributionInner(InternalReportEvent.EVENT_FIREBASE_CONSENT.eventName, params)
        AppsFlyerHandler.logEvent(params, InternalAppsFlyerEvent.EVENT_FIREBASE_CONSENT.eventName)
    }

    override fun updateProviderValue(key: String, value: String) {
        if (key == FIREBASE_APP_INSTANCE_ID_KEY && ConfigCenter.currentConfig().isOversea()) {
            AerialProxy.aerial?.updateProviderValue(key, value)
        } else {
            AerialProxy.aerial?.updateProviderValue(key, value)
        }
    }

    /**
     * The callback is stored and invoked at the end of realInit. If it is set after realInit has
     * already run, it is not called by this object.
     */
    override fun setOnAttributionInit(callback: () -> Unit) {
        onAttributionInit = callback
    }

    override fun onFCMNewToken(token: String) {
        // When uninstall reporting is enabled, the token goes to AppsFlyer uninstall tracking, a
        // Kibana event is logged, and a silent-push event with the receive time in epoch
        // milliseconds and the token goes to Aerial.
        if (AppsFlyerSilentPushReporter.disableUninstallReport().not()) {
            AppsFlyerLogUtil.d("Appsflyer onFCMNewToken: $token")
            AppsFlyerLib.getInstance()
                .updateServerUninstallToken(ComboApplication.getContext(), token)
            KibanaDataReport.getInstance().report(
                hashMapOf(
                    "module" to "appsflyer_notify",
                    "event" to "receive_new_token"
                )
            )
            reportSilentPushFull(
                hashMapOf(
                    "push_token_receive_time" to System.currentTimeMillis().toString(),
                    "push_token" to token
                )
            )
        }
    }

    override fun startAppsFlyer(isGDPRUser: Boolean, adGranted: Boolean) {
        AppsFlyerHandler.startAppsFlyer(isGDPRUser, adGranted, false)
    }

    override fun init(context: Application) {
        AppsFlyerHandler.initAppsFlyer(context)
        AerialProxy.aerial?.setH5LogReporter(AttributionModuleInitClosure)

        AerialProxy.aerial?.trackAttribution(AttributionModuleInitClosure2)
        // prepareConfig fills appId before the config-ready callback is registered. realInit
        // passes appId into SDKParam.
        prepareConfig(context)
        ConfigCenter.prodConfig().registerConfigReadyCallback(AttributionModuleInitClosure3(context))
    }

    internal fun initAerial(context: Context) {
        // 延时3秒后初始化
        Handler(Looper.getMainLooper()).postDelayed(AttributionModuleInitAerialClosure(context), 3000)
    }

    internal fun realInit(context: Context) {
        // The flag is set before the Aerial config is built, so the init block runs at most once
        // even if several delayed runnables arrive.
        if (isInitAerial.get().not()) {
            ComboInternal.performanceModule()?.onActionStart("ATTR_INIT", "NET")
            isInitAerial.set(true)
            val config = AerialConfig.Builder(
                context,
                mutableListOf<IExtraParamProvider>(
                    AttributionModuleRealInitProviderClosure(),
                    AttributionModuleRealInitLaunchTraceProviderClosure()
                ),
                SDKParam(appId)
            )
                .setLaunchTraceId(LaunchTrace.getLaunchTraceId())
                .setArea(area)
                .setEnv(env)
                .setLogLevel(Log.DEBUG).registerListener(AttributionModuleRealInitConfigClosure()).build()
            AerialProxy.aerial?.init(config)
            DeviceFPProxy.getInstance()
                ?.registerFingerprintChangeListener(AttributionModuleRealInitClosure())

            // This re-applies cps values that setCpsInfo stored before Aerial was initialised.
            if(cps.isNotEmpty()) {
                AerialProxy.aerial?.updateProviderValue("cps", cps)
            }
            if(registerCps.isNotEmpty()) {
                AerialProxy.aerial?.updateProviderValue("register_cps", registerCps)
            }
            // The init callback runs synchronously on the thread that called realInit, after the
            // provider values are pushed.
            onAttributionInit?.invoke()
        }
    }

    private fun prepareConfig(context: Context) {
        try {
            // If the application has no meta-data bundle, getString throws. The catch logs a
            // warning and appId keeps its previous value.
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getString(ATTR_APP_ID).apply {
                // This return exits prepareConfig itself, so an absent or empty meta-data value
                // leaves appId unchanged.
                if (isNullOrEmpty()) {
                    ComboLog.d("aerial app id is empty!")
                    return
                }
                appId = this
            }
        } catch (e: Exception) {
            ComboLog.w(e)
        }
    }

    override fun onGameInitSuccess() {
        // Game init is recorded whatever enable holds. When enable is zero or negative, no Aerial
        // init is scheduled from here.
        isGameInit.set(true)
        if (enable.get() > 0) {
            initAerial(ComboApplication.getContext())
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        reportAttributionInner(InternalReportEvent.EVENT_SERVER_ENTRY.eventName)
        AppsFlyerHandler.logEvent(eventType = InternalAppsFlyerEvent.EVENT_SERVER_ENTRY.eventName)
    }

    override fun setEnvironment(env: Int) {
        // Codes map by pairs: for example 4 gives "prev", 7 gives "dev", and any unlisted code
        // such as 2 gives "prod". The result feeds both Aerial and AppsFlyerHandler. Because
        // realInit reads env and area when it builds the config, this must run before realInit for
        // the values to take effect.
        AttributionModule.env = when (env) {
            1,3 -> "sand"
            4,5 -> "prev"
            6,7 -> "dev"
            else -> "prod"
        }
        // The area follows the current config's overseas flag: "os" when it is set, otherwise
        // "cn".
        area = if (ConfigCenter.currentConfig().isOversea()) {
            "os"
        } else {
            "cn"
        }
        AppsFlyerHandler.env = AttributionModule.env
    }

    /**
     * These lifecycle hooks need no attribution work.
     */
    override fun onGameExit() {
    }

    override fun onGameInitStart() {
    }

    override fun onGameReconnection() {
    }

    override fun setLanguage(lang: String) {
    }

    /**
     * Dispatcher receives calls by string name from the game side.
     */
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            val args = params ?: ""
            // Null or malformed params become an empty JSONObject, so optString returns "" and
            // setCpsInfo ignores both fields.
            val json = try {
                JSONObject(args)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "report_event" -> AttributionModule.reportAttributionInvoke(args)
                "set_cps_info" -> AttributionModule.setCpsInfo(
                    json.optString("register_cps"),
                    json.optString("cps")
                )
                else -> {
                    // A negative index means the caller expects no callback, so an unknown name is
                    // then dropped silently.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val args = params ?: ""
            try {
                JSONObject(args)
            } catch (e: Exception) {
                JSONObject()
            }
            // Every name gets the same not-found reply, with ret "-10" and this dispatcher's class
            // name.
            return """{"ret":"-10","msg":"no such method: $functionName found in ${javaClass.name}"}"""
        }
    }
}
