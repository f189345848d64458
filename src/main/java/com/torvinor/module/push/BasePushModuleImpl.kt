/*
 * Base push module that stores an alias mode, registers or deletes a device-token alias on the
 * server, and turns activity lifecycle events into the onNewIntent and onActivityInit hooks. Every
 * method first asks the shared hook whether its index is redirected and, if so, passes its
 * arguments to the patch instead. reportAlias and serverDelAlias use the same validation and the
 * same signed request, and differ only in the URL id and log text. The constructor registers a
 * lifecycle observer, so each instance adds one more observer.
 */
package com.torvinor.module.push

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IPushModuleInternal
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Observer
import org.json.JSONException
import org.json.JSONObject

abstract class BasePushModuleImpl : IPushModuleInternal {
    /**
     * Meant to hold one of the companion constants. It is set directly, through setAliasType(Int),
     * or from a string through setAliasType(String?).
     */
    @JvmField
    var aliasType: Int = 0
    fun getAliasType(): Int {
        val m__m = m__m
        return if (m__m != null && m__m.isRedirect(0)) {
            // The redirected result is cast to Int, so the patch must return a boxed Int.
            m__m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
        } else this.aliasType
    }

    fun setAliasType(aliasType: Int) {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, aliasType)
            return
        }
        this.aliasType = aliasType
    }

    /**
     * Nothing happens apart from the redirect check, and the same holds for the lifecycle, game
     * and switch hooks below; subclasses supply the behaviour.
     */
    override fun init(context: Application) {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, context)
            return
        }
    }

    override fun setAliasType(alias: String?) {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, alias)
            return
        }
        ComboLog.i("push module call :setAliasType")
        // The raw string is converted with a fallback of 0, so it can be an alias mode such as
        // "2".
        aliasType = FrameworkTools.stringToIntSafely(alias, 0)
    }

    open fun onNewIntent(intent: Intent?) {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, intent)
            return
        }
    }

    open fun onActivityInit() {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameInitStart() {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, *ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameInitSuccess() {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, *ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameReconnection() {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, *ArrayHelper.EMPTY)
            return
        }
    }

    /**
     * The uid default runs PushUtils.getRoleId() at call time. The callback is called exactly
     * once: false on any failed precheck, otherwise true or false once the server replies.
     */
    fun reportAlias(
        deviceToken: String?,
        uid: String? = PushUtils.getRoleId(),
        callback: (Boolean) -> Unit
    ) {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, deviceToken, uid, callback)
            return
        }
        // The checks run in this order: token, then uid, then region. The first empty one ends the
        // call without a network request.
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("report alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("report alias ,because the uid is null")
            callback.invoke(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("report alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        val map: HashMap<String, Any?> = HashMap()
        map["app_id"] = SDKInfo.getEnvInfo().appId
        map["channel_id"] = SDKInfo.getChannelId()
        map["device_token"] = deviceToken
        // The timestamp is in whole seconds, so 12345678 ms becomes 12345.
        map["ts"] = System.currentTimeMillis() / 1000
        map["alias"] = uid
        map["region"] = region
        map["device_id"] = SDKInfo.deviceId()
        // The right-hand side is evaluated before "sign" is put into the map, so the signature
        // covers only the seven fields above. Any field added after this line would not be signed.
        map["sign"] = Tools.signNew(map, SDKInfo.getEnvInfo().appKey)
        ComboNetClient.default_()
            .requestWithUrlId("pushSetAlias")
            .withRequestConfig { builder: OkHttpRequestBuilder ->
                builder.post(map)
                // Common headers are added after the POST body is set on the same builder.
                ComboNetClient.fullCommonHeader(builder)
            }
            .enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(t: Any?) {
                    // Any successful reply counts as success; the response body is ignored.
                    callback.invoke(true)
                }

                override fun onFailure(code: Int, t: Throwable) {
                    ComboLog.e("report alias error , code : " + code + " , msg : " + t.message)
                    callback.invoke(false)
                }
            })
    }

    /**
     * Same flow as reportAlias, but sent to the "pushDelAlias" URL id, so the same fields and
     * signature order apply.
     */
    fun serverDelAlias(
        deviceToken: String?,
        uid: String? = PushUtils.getRoleId(),
        callback: (Boolean) -> Unit
    ) {
        val m__m = m__m
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, deviceToken, uid, callback)
            return
        }
        if (TextUtils.isEmpty(deviceToken)) {
            ComboLog.e("del alias failed ,the device token is empty")
            callback.invoke(false)
            return
        }
        if (TextUtils.isEmpty(uid)) {
            ComboLog.e("del alias ,because the uid is null")
            callback.invoke(false)
            return
        }
        val region = PushUtils.getRegion()
        if (TextUtils.isEmpty(region)) {
            ComboLog.e("del alias failed,because the region is null")
            callback.invoke(false)
            return
        }
        val map: HashMap<String, Any?> = HashMap()
        map["app_id"] = SDKInfo.getEnvInfo().appId
        map["channel_id"] = SDKInfo.getChannelId()
        map["device_token"] = deviceToken
        map["ts"] = System.currentTimeMillis() / 1000
        map["alias"] = uid
        map["region"] = region
        map["device_id"] = SDKInfo.deviceId()
        map["sign"] = Tools.signNew(map, SDKInfo.getEnvInfo().appKey)
        ComboNetClient.default_()
            .requestWithUrlId("pushDelAlias")
            .withRequestConfig { builder: OkHttpRequestBuilder ->
                builder.post(map)
                ComboNetClient.fullCommonHeader(builder)
            }
            .enqueue(object : ComboResponseCallback<Any>() {
                override fun onSuccess(t: Any?) {
                    callback.invoke(true)
                }

                override fun onFailure(code: Int, t: Throwable) {
                    ComboLog.e("del alias error , code : " + code + " , msg : " + t.message)
                    callback.invoke(false)
                }
            })
    }

    //params:{"k1":"v1","k2":v2}->HashMap
     fun json2Map(params: String?): MutableMap<String, Any?> {
        val m__m = m__m
        if (m__m != null
            && m__m.isRedirect(11)
        ) {
            return m__m.invocationDispatch(
                11,
                this,
                params
            ) as MutableMap<String, Any?>
        }
        // A LinkedHashMap keeps the order in which JSONObject.keys() yields the keys.
        val map: MutableMap<String, Any?> = LinkedHashMap()
        try {
            val jsonObject = JSONObject(params)
            val it = jsonObject.keys()
            while (it.hasNext()) {
                val key = it.next()
                // Values stay org.json objects: {"a":1,"b":{"c":2}} gives a=1 and b as a
                // JSONObject, not a nested map.
                val value = jsonObject[key]
                map[key] = value
            }
        } catch (e: JSONException) {
        }
        return map
    }

     fun getLongSaft(params: String?): Long {
        val m__m = m__m
        if (m__m != null
            && m__m.isRedirect(13)
        ) {
            return m__m.invocationDispatch(
                13,
                this,
                params
            ) as Long
        }
        // An empty or null string gives 1; "42" gives 42.
        if (TextUtils.isEmpty(params)) {
            return 1
        }
        return params?.toLong() ?: 1
    }

    override fun pushSwitchConfig(serverConfig: Boolean?) {
        val m__m = m__m
        if (m__m != null
            && m__m.isRedirect(12)
        ) {
            m__m.invocationDispatch(12, this, serverConfig)
            return
        }
    }

    companion object {
        /**
         * Alias modes stored in aliasType: 0 for no automatic alias sending, 1 for sending by the
         * client, 2 for sending by the server.
         */
        const val NOT_AUTO_SEND_ALIAS = 0
        const val CLIENT_AUTO_SEND_ALIAS = 1
        const val SERVER_AUTO_SEND_ALIAS = 2

        // Hotfix redirect hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    init {
        // Events are matched by identity against the ActivityStatus constants. A new intent
        // forwards the intent from intentData, or null if intentData is null. Activity creation
        // calls onActivityInit. Any other event is ignored.
        LifecycleManager.registerActivityObserver(Observer { _, obj ->
            if (obj === ActivityStatus.ON_NEW_INTENT) {
                val data = (obj as ActivityStatus).intentData
                val intent = data?.intent
                onNewIntent(intent)
            } else if (obj === ActivityStatus.ON_CREATE) {
                onActivityInit()
            }
        })
    }
}
