/*
 * Runs the SDK's shared account flow: login verification, order creation, the pre-entry check,
 * price tier and product list requests, and game lifecycle events. Each request is built from
 * SDKInfo and SDKData, sent through ComboNetClient by a url id, and answered through a callback
 * object. The object holds shared state in accountModule, loginVerifyEntity, comboLogoutCallback
 * and loginCalled, and works on SDKData's user and game data, which enterGameSuccess fills and
 * logoutSuccess clears. Each lifecycle method, such as gameInitStart, enterGameSuccess or
 * gameReconnection, forwards the event to every module from ModulesManager that implements
 * IGameLifecycle.
 */
package com.landaren.combo.account

import android.Manifest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.drm.DrmManager
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.PlatformApiServer
import com.landaren.combo.common.ComboResponseCallback
import com.torvinor.module.platform.data.GameData
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.utils.SPUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.PermissionWithTips
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.ICallback
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.IDeviceFingerLogger
import com.landaren.platform.utilities.LifecycleIdHelper

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

/**
 * 共通的登录管理
 */
object ComboLoginManager {

    /**
     * Receives the outcome of loginVerify, which passes it on to LoginVerifyCallback along with
     * the extension params.
     */
    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)
        fun onFailed(code: Int, message: String)
    }

    /**
     * Adds a cancel outcome; comboLoginVerify takes this wider type and hands it to its closure on
     * the main thread.
     */
    interface IComboLoginCallback : IComboLoginVerifyCallback {
        fun onCanceled()
    }

    /**
     * Result of createOrderId; on channel 1 onSuccess is called at once with the caller's own
     * arguments and no request is made.
     */
    interface ICreateOrderIdCallback {
        fun onSuccess(realOrderId: String?, realAmount: Int?, foreignSerial: String?, encodeOrder: String?)
        fun onFailure(code: Int, message: String)
    }

    /**
     * Registered through setComboLogoutCallback and fired first in logoutSuccess, before user and
     * game data are cleared.
     */
    interface IComboLogoutCallback {
        fun onLogout()
    }

    /**
     * Reading this before setAccountModuleImpl has run throws
     * UninitializedPropertyAccessException, as with any lateinit property.
     */
    internal lateinit var accountModule: IChannelModule
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null
    private var comboLogoutCallback: IComboLogoutCallback? = null

    var loginCalled: Boolean = false

    /**
     * Bound to the main looper, so anything runOnUiThread posts runs on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    fun setAccountModuleImpl(accountModule: IChannelModule) {
        this.accountModule = accountModule
    }

    /**
     * Returns at once; the verify work runs later on the main thread, so the result callback never
     * fires inside this call.
     */
    fun comboLoginVerify(extensionParams: JSONObject, result: IComboLoginCallback) {
        runOnUiThread(ComboLoginManagerComboLoginVerifyClosure(extensionParams, result))
    }

    /**
     * The body carries app id, channel id, device id and the extension params serialised as a JSON
     * string, then a signature over those four entries, sent to the "comboLogin" url id.
     */
    fun loginVerify(extensionParams: JSONObject, callback: IComboLoginVerifyCallback) {
        val bodyMap = HashMap<String, Any?>().apply {
            put("app_id", SDKInfo.envInfo.appId)
            put("channel_id", SDKInfo.getChannelId())
            put("device", SDKInfo.deviceId())
            put("data", extensionParams.toString())
            // Inside apply, this is the map being built, so the signature covers the four entries
            // put above it and not the sign entry itself.
            put("sign", Tools.signNew(this, SDKInfo.envInfo.appKey))
        }
        ComboNetClient.default().requestWithUrlId("comboLogin")
            .withRequestConfig(LoginVerifyRequestBuilder(bodyMap))
            .enqueue(LoginVerifyCallback(callback, extensionParams))
    }

    fun createOrderId(
        amount: Int?,
        productId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        gameOrderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        special: Map<String, Any>?,
        goodsPlat: String?,
        bizMeta: String?,
        createOrderIdCallback: ICreateOrderIdCallback
    ) {
        // Channel 1 skips the network, the progress view and tracing; the callback runs
        // synchronously on the caller's thread.
        if (SDKInfo.getChannelId() == 1) {
            ComboLog.i("mdk does not create order in combo sdk!")
            createOrderIdCallback.onSuccess(gameOrderId, amount, priceTier, notifyUrl)
            return
        }
        // When userData is null, openId.toString() gives the text "null" rather than a null value,
        // while token stays null.
        val whoMap = hashMapOf(
            "channel_id" to SDKInfo.getChannelId(),
            "account" to SDKData.getInstance().userData?.openId.toString(),
            "token" to SDKData.getInstance().userData?.token
        )

        val orderMap = hashMapOf<String, Any?>(
            "app_id" to SDKInfo.envInfo.appId,
            "channel_id" to SDKInfo.getChannelId(),
            "account" to SDKData.getInstance().userData?.openId.toString(),
            "country" to SDKInfo.countryCode(),
            "currency" to currency,
            "amount" to amount,
            "region" to SDKData.getInstance().gameData.serverId,
            "uid" to SDKData.getInstance().gameData.roleId,
            "goods_num" to 1,
            "goods_id" to productId,
            "goods_title" to productName,
            "goods_extra" to productDesc,
            "client_type" to SDKInfo.getClientType(),
            "device" to SDKInfo.deviceId(),
            "note" to expend,
            "delivery_url" to notifyUrl,
            "price_tier" to priceTier
        )
        // special_info goes into the outer body, not orderMap, so it is not part of the signature;
        // goods_plat and biz_meta go into orderMap, which body already holds by reference, so they
        // are both sent and signed.
        val body = hashMapOf<String, Any?>("who" to whoMap, "order" to orderMap).apply {
            if (special != null) put("special_info", GsonUtils.toString(special))
            if (!goodsPlat.isNullOrEmpty()) {
                orderMap["goods_plat"] = goodsPlat
            }
            if (!bizMeta.isNullOrEmpty()) {
                orderMap["biz_meta"] = bizMeta
            }
            // Signed once the order holds every field that is sent.
            put("sign", Tools.sign(orderMap, SDKInfo.envInfo.appKey))
        }
        // The progress view is shown on the SDK's configured activity before the request is
        // queued.
        ProgressViewUtils.show(SDKConfig.getInstance().activity)
        MDKTracker.tracePay(0, 11)
        ComboNetClient.default().requestWithUrlId("comboCreateOrder")
            .withRequestConfig(ComboLoginManagerCreateOrderIdClosure(body))
            .enqueue(ComboLoginManagerCreateOrderIdClosure2(createOrderIdCallback, productId))
    }

    /**
     * Outcomes of the "beforeVerify" request; which one is called is decided by
     * WillEnterGameCallback.
     */
    interface IWillEnterGameCallback {
        fun onSuccess()
        fun needRealName()
        fun needAntiIndulgence(msg: String?)
        fun needGuardian()
    }

    /**
     * The body nests the role's region and uid under "role", next to the open id and combo token
     * from the current userData.
     */
    fun startWillEnterGame(willEnterGameCallback: IWillEnterGameCallback) {
        DrmManager.isGray("initLogAfterLogin")
        val body = hashMapOf<String, Any?>(
            "app_id" to SDKInfo.envInfo.appId,
            "channel_id" to SDKInfo.getChannelId(),
            "open_id" to SDKData.getInstance().userData?.openId,
            "combo_token" to SDKData.getInstance().userData?.token,
            "role" to hashMapOf(
                "region" to SDKData.getInstance().gameData.serverId,
                "uid" to SDKData.getInstance().gameData.roleId
            )
        )
        ComboNetClient.default().requestWithUrlId("beforeVerify")
            .withRequestConfig(WillEnterGameRequestBuilder(body))
            .enqueue(WillEnterGameCallback(willEnterGameCallback))
    }


    /**
     * Runs base info init, device id init from the application context, UI event registration and
     * a lifecycle id reset before any module hears onGameInitStart, then logs COMBO_INIT last.
     */
    fun gameInitStart() {
        BaseInfo.getInstance().gameInit()
        SDKInfo.initDeviceId(ComboApplication.getContext())
        CommonUIManager.registerCommonUIEvents()
        LifecycleIdHelper.reset()
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameInitStart()
            }
        }
        FrameworkTracker.log(FrameworkTracker.COMBO_INIT)
    }


    /**
     * Modules get onGameInitSuccess right away, while the fingerprint init scheduled by
     * initDeviceFP runs only 500 ms later.
     */
    fun gameInitSuccess() {
        CommonUIManager.registerCommonUIEvents()
        initDeviceFP()
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameInitSuccess()
            }
        }
    }

    fun gameReconnection() {
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameReconnection()
            }
        }
    }

    /**
     * Maps numeric environment ids to fingerprint environments; several ids share one value, for
     * example 0 and 9 both give Env.RELEASE and 7 and 3 both give Env.DEV_OS.
     */
    private fun initDeviceFP() {
        // environment id -> device fingerprint environment
        val envMap = hashMapOf(
            0 to Env.RELEASE,
            9 to Env.RELEASE,
            4 to Env.PRE,
            10 to Env.PRE,
            8 to Env.PTS,
            1 to Env.DEV,
            6 to Env.DEV,
            7 to Env.DEV_OS,
            3 to Env.DEV_OS,
            12 to Env.PTS_OS,
            5 to Env.PRE_OS,
            11 to Env.RELEASE_OS,
            2 to Env.RELEASE_OS
        )
        // The safe call means no logger is set when getInstance returns null.
        DeviceFPProxy.getInstance()?.setLogger(DeviceFPLogger())

        // A fresh main-looper handler runs DeviceFPInitTask with the map after a 500 ms delay.
        Handler(Looper.getMainLooper()).postDelayed(DeviceFPInitTask(envMap), 500)

    }

    /**
     * The callback runs once on each path through here: from finally when no permission request
     * was made, or from the permission closure when one was.
     */
    fun checkNotification(callback: () -> Unit) {
        // Stays false on every early return and on any exception, which is what makes finally call
        // the callback itself.
        var requested = false
        try {
            val context = ComboApplication.getContext()

            // The prompt is only considered on API 33 or higher, with target SDK 33 or higher, and
            // when notificationEnable is exactly true; null counts as off.
            if (Build.VERSION.SDK_INT < 33 ||
                context.applicationInfo.targetSdkVersion < 33 ||
                SDKData.getInstance().initData.notificationEnable != true
            ) {
                // A return inside try still runs finally, so the callback fires here too.
                return
            }

            val isNotificationTurnedOn = PermissionWithTips.checkSelfPermission(
                ComboApplication.getCurrentActivity(),
                Manifest.permission.POST_NOTIFICATIONS
            )

            if (isNotificationTurnedOn) {
                return
            }
            val cacheHasCheck = SPUtils.getInstance(
                context, "sdkOperationCache"
            ).getBoolean("hasCheckNotification", false)
            // The stored flag limits the prompt to once per saved cache, whether the user granted
            // or denied it.
            if (cacheHasCheck) {
                return
            }
            // The closure wraps the caller's callback and becomes responsible for invoking it once
            // the request finishes.
            PermissionWithTips.requestPermission(
                ComboApplication.getCurrentActivity(), PermissionWithTips.RequestPermissionParam(
                    requestCode = 1200,
                    permission = Manifest.permission.POST_NOTIFICATIONS,
                    callback = ComboLoginManagerCheckNotificationRequestNotificationPermissionParamClosure(callback),
                    tipsUIParam = PermissionWithTips.TipsUIParam(
                        tipsText = MultiLangManager.getString("reason_for_open_notification")
                    ),
                    gotoSettingUIParam = PermissionWithTips.GotoSettingUIParam(
                        tipsText = MultiLangManager.getString("go_to_setting_notification_tips")
                    )
                )
            )
            // the permission callback takes over invoking the callback
            requested = true
            // Written after the request is issued, so an exception thrown by requestPermission
            // leaves the flag unset and a later call may prompt again.
            SPUtils.getInstance(
                context, "sdkOperationCache"
            ).put("hasCheckNotification", true)

        } catch (e: Throwable) {
            // Any Throwable, errors included, is logged here and finally still runs the callback.
            LogUtils.e("checkNotification exception:${e.message}")
        } finally {
            if (!requested) {
                callback()
            }
        }

    }


    /**
     * resolveUserData runs first so the red point request and the onGameEnter arguments see the
     * updated role id and server id.
     */
    fun enterGameSuccess(roleInfoJson: String?) {
        resolveUserData(roleInfoJson)
        getRedPoint(SDKData.getInstance().gameData)
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameEnter(
                    SDKData.getInstance().gameData.roleId,
                    SDKData.getInstance().gameData.serverId
                )
            }
        }
    }

    fun exitGameSuccess() {
        ModulesManager.comboModules().forEach {
            if (it is IGameLifecycle) {
                it.onGameExit()
            }
        }
    }

    /**
     * The logout callback fires while userData and gameData still hold the old account; both are
     * cleared only after the UA and notice modules are told.
     */
    fun logoutSuccess() {
        comboLogoutCallback?.onLogout()
        ComboInternal.uaInternal()?.hide()
        ComboInternal.noticeInternal()?.logout()
        SDKData.getInstance().userData = null
        SDKData.getInstance().gameData.clear()
    }

    fun loadConfigWhenSetEnvironment() {
        ComboNetClient.default().requestWithUrlId("comboConfig")
            .withRequestConfig(LoadConfigRequestBuilder())
            .enqueue(LoadConfigCallback())
    }

    fun setComboLogoutCallback(logoutCallback: IComboLogoutCallback) {
        comboLogoutCallback = logoutCallback
    }

    interface IFetchPriceTierCallback {
        fun onSuccess(result: Any?)
        fun onFailed(code: Int, e: Exception)
    }

    /**
     * A null or empty currency falls back to "CNY"; a null response body becomes
     * PAY_PRICE_TIER_FAILED, and a transport failure keeps its own code with the Throwable
     * wrapped.
     */
    fun fetchPriceTier(
        currency: String?,
        callback: IFetchPriceTierCallback
    ) {
        val param = hashMapOf("currency" to if (TextUtils.isEmpty(currency)) "CNY" else currency)
        ComboNetClient.default().requestWithUrlId("listPriceTier")
            .withRequestConfig(ComboLoginManagerFetchProductListClosure(param))
            .enqueue(object : ComboResponseCallback<PlatformApiServer.PriceTierListEntity>() {
                override fun onSuccess(response: PlatformApiServer.PriceTierListEntity?) {
                    if (response == null) callback.onFailed(IAccountModule.PAY_PRICE_TIER_FAILED, RuntimeException("getPriceTier failed: api error"))
                    else callback.onSuccess(response)
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    callback.onFailed(errCode, RuntimeException(t))
                }
            })
    }

    interface IFetchProductListCallback {
        fun onSuccess(result: List<Any>)
        fun onFailed(code: Int, e: Exception)
    }

    /**
     * Any data that does not parse as a JSON array lands in the catch block and is reported as
     * PAY_GET_PRODUCT_LIST_FAILED.
     */
    fun fetchProductList(
        currency: String?,
        data: String?,
        callback: IFetchProductListCallback
    ) {
        try {
            val productIdArray = JSONArray(data)
            var currencyTemp = currency
            if (TextUtils.isEmpty(currencyTemp)) {
                currencyTemp = "CNY"
            }
            // An empty array such as "[]" fails before tracing or any request is made.
            if (productIdArray.length() == 0) {
                callback.onFailed(
                    IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: param data is empty")
                )
                return
            }
            MDKTracker.tracePay(0, 1)
            val param = hashMapOf("currency" to currencyTemp)
            ComboNetClient.default().requestWithUrlId("listPriceTier")
                .withRequestConfig(ComboLoginManagerFetchProductListClosure(param))
                .enqueue(ComboLoginManagerFetchProductListClosure2(callback, productIdArray, AtomicReference(currencyTemp)))
        } catch (e: Exception) {
            callback.onFailed(
                IAccountModule.PAY_GET_PRODUCT_LIST_FAILED, RuntimeException("getProductList failed: param productId_list does not exists")
            )
            MDKTracker.tracePay(0, 3)
            ComboLog.w("getProductList failed: param productId_list does not exists", e)
        }
    }

    /**
     * roleLevel and roleId are sent as integers through toIntSafely, while serverId is sent as
     * stored.
     */
    private fun getRedPoint(gameData: GameData) {
        val gameMap = hashMapOf<String, Any?>(
            "game_biz" to SDKInfo.gameBiz(),
            "player_level" to gameData.roleLevel.toIntSafely(),
            "region" to gameData.serverId,
            "uid" to gameData.roleId.toIntSafely()
        )
        ComboNetClient.default().requestWithUrlId("getRedPoint")
            .withRequestConfig(RedPointRequestBuilder(gameMap))
            .enqueue(RedPointCallback())
    }

    /**
     * A null string leaves state untouched, while text that is not a JSON object makes the
     * JSONObject constructor throw out of this method. Known keys move into gameData fields and
     * are removed from the map, and every remaining key goes into extData. For example
     * {"role_id":"42","account_id":"a9"} sets roleId "42", puts account_id "a9" into extData and
     * sets the caller's accountId to "a9".
     */
    fun resolveUserData(roleInfoJson: String?) {
        if (roleInfoJson == null) {
            return
        }
        val roleInfoMap = jsonToMap(JSONObject(roleInfoJson))
        val game = SDKData.getInstance().gameData
        roleInfoMap["server_id"]?.let {
            game.serverId = it.toString()
            roleInfoMap.remove("server_id")
        }
        roleInfoMap["server_name"]?.let {
            game.serverName = it.toString()
            roleInfoMap.remove("server_name")
        }
        roleInfoMap["role_id"]?.let {
            game.roleId = it.toString()
            roleInfoMap.remove("role_id")
        }
        roleInfoMap["role_name"]?.let {
            game.roleName = it.toString()
            roleInfoMap.remove("role_name")
        }
        roleInfoMap["role_level"]?.let {
            game.roleLevel = it.toString()
            roleInfoMap.remove("role_level")
        }
        // The cast to String holds because jsonToMap stores every value as a string.
        roleInfoMap.entries.forEach {
            (game.extData as MutableMap<String, String>)[it.key] = it.value as String
        }
        // account_id is never removed above, so it is still present here after being copied into
        // extData.
        val accountId = roleInfoMap["account_id"] as String?
        if (accountId.isNullOrEmpty()) {
            ComboLog.w("resolveUserData but account id is isNullOrEmpty:$accountId")
            return
        }
        SDKInfo.getCallerInfo().accountId = accountId
    }

    /**
     * Every value is read with getString, so numbers become text; a role_level of 30 is stored as
     * "30", and nested objects are stored as their JSON text.
     */
    private fun jsonToMap(jsonObject: JSONObject): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        with(jsonObject.keys()) {
            while (this.hasNext()) {
                val next = this.next()
                map.put(next, jsonObject.getString(next))
            }
        }
        return map
    }

    /**
     * Posts even when already on the main thread, so the runnable always runs on a later loop
     * turn, never inline.
     */
    private fun runOnUiThread(runnable: () -> Unit) {
        mainHandler.post(runnable)
    }
}
