/*
 * Keeps the SDK's remote client configuration as a string-keyed map, filled first from the copy
 * cached in preferences under "combo_client_config" and then replaced by a network pull. init
 * reads the cache, and pullClientConfig fetches fresh values, passes them to ComboDataReportUtils,
 * stores the raw response for the next init and notifies each registered IConfigReadyCallback. A
 * callback registered after a response has been handled gets no notification for it. Each method
 * and both config accessors first ask the RuntimeDirector about their index; when it reports a
 * redirect, the arguments go to invocationDispatch and the local body does not run.
 */
package com.landaren.combo.config

import android.content.Context
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.tracer.ComboTracker
import com.landaren.combo.tracer.SDKInitEvent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.CopyOnWriteArrayList

class ComboProdConfig {

    /**
     * Reads use redirect index 0 and writes use index 1, so assignments inside this class,
     * including those from the network callback, take the same path as outside ones.
     */
    var config: Map<String, Any> = LinkedHashMap() // 存的是 SDK 的 config
        get() {
            if (m__m?.isRedirect(0) == true) {
                return m__m?.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Map<String, Any>
            } else {
                return field
            }
        }
        set(value) {
            if (m__m?.isRedirect(1) == true) {
                m__m?.invocationDispatch(1, this, value)
            } else {
                field = value
            }
        }
    /**
     * Copy-on-write means forEach iterates a snapshot, so a callback may unregister itself inside
     * whenReady or whenFail without breaking the loop. Adding the same callback twice makes it
     * fire twice.
     */
    private val configReadyCallbacks = CopyOnWriteArrayList<IConfigReadyCallback>()

    companion object {
        //HOOK
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun init(context: Context) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, context)
        } else {
            val respContent = PreferenceTools.getString(context, "combo_client_config")
            val respMap = GsonUtils.toMaps<Any?>(respContent)
            // "vals" holds the actual entries; a non-map value throws here, while the types of the
            // map's entries are not checked.
            val vals = respMap?.get("vals") as Map<String, Any>?
            if (respMap != null && vals != null) {
                // The cached copy drops "new_register_page_enable", so that key reaches config
                // only through a successful pull in this run, which does not filter it.
                val removeRegisterPageConfig = vals.filter { it.key != "new_register_page_enable" }
                this.config = removeRegisterPageConfig
            } else {
                // With no cache or no "vals", config keeps whatever map it already holds, which is
                // an empty map on a fresh instance.
                this.config = config
            }
            ComboDataReportUtils.setConfig(config)
        }
    }

    /**
     * ConfigCenter.init must have run first, since currentConfig() is read before and after the
     * request.
     */
    fun pullClientConfig(context: Context, gameBiz: String) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, context, gameBiz)
        } else {
            // In non-oversea builds, init event 3 marks the start of the pull and event 4 records
            // its success, or its failure with the reason.
            if (!ConfigCenter.currentConfig().isOversea()) {
                ComboTracker.log(SDKInitEvent(3), "", "", "")
            }
            ComboNetClient
                .default()
                .requestWithUrlId("comboConfigCenter")
                .withRequestConfig {
                    it.sortQueries("biz_key" to gameBiz, "client_type" to SDKInfo.getClientType().toString())
                }.enqueue(object : ComboResponseCallback<Any?>() {
                    //HOOK
                    @JvmField
                    var m__m: RuntimeDirector? = null

                    override fun onSuccess(response: Any?) {
                        if (m__m?.isRedirect(0) == true) {
                            m__m?.invocationDispatch(0, this, response)
                        } else {
                            // A null response fires whenFail with the last known config, so
                            // registered callbacks are not left waiting.
                            if (response != null) {
                                val respContent = response.toString()
                                val respMap = GsonUtils.toMaps<Any?>(respContent)
                                // A body without "vals" leaves the previous config in place, yet
                                // callbacks still get whenReady and the raw body is still cached.
                                config = (respMap?.get("vals") as Map<String, Any>?) ?: config
                                // Callbacks run before preferences are written, so a callback that
                                // reads the cache inside whenReady still sees the previous
                                // response.
                                configReadyCallbacks.forEach { it.whenReady(config) }
                                ComboDataReportUtils.setConfig(config)
                                // init parses this same raw string on the next launch, so the
                                // cached format is the response format.
                                PreferenceTools.saveString(context, "combo_client_config", respContent)
                                if (!ConfigCenter.currentConfig().isOversea()) {
                                    ComboTracker.log(SDKInitEvent(4), "", "", "", hashMapOf("result" to "success"))
                                }
                            } else {
                                configReadyCallbacks.forEach { it.whenFail(config) }
                            }
                        }
                    }

                    override fun onFailure(errCode: Int, t: Throwable) {
                        if (m__m?.isRedirect(1) == true) {
                            m__m?.invocationDispatch(1, this, errCode, t)
                        } else {
                            LogUtils.w("pullClientConfig error with:$errCode ${t.message}")
                            if (!ConfigCenter.currentConfig().isOversea()) {
                                ComboTracker.log(SDKInitEvent(4), "", "", "", hashMapOf("result" to "fail", "fail_reason" to (t.message ?: "")))
                            }
                            // A failure never clears config; callbacks receive whatever came from
                            // the cache or an earlier pull, possibly an empty map.
                            configReadyCallbacks.forEach { it.whenFail(config) }
                        }
                    }
                })
        }
    }

    fun registerConfigReadyCallback(callback: IConfigReadyCallback) {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(5, this, callback)
        } else {
            configReadyCallbacks.add(callback)
        }
    }

    fun unregisterConfigReadyCallback(callback: IConfigReadyCallback) {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(6, this, callback)
        } else {
            configReadyCallbacks.remove(callback)
        }
    }

    /**
     * There is no local body; the call has an effect only when index 3 is redirected.
     */
    fun boxConfig() {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, *ArrayHelper.EMPTY)
        }
    }

    interface IConfigReadyCallback {
        fun whenReady(config: Map<String, Any>)

        fun whenFail(config: Map<String, Any>)
    }

}
