/*
 * Drives one web view, registered as preload_webview_name, that loads a preload page built from
 * remote or stored settings. load fetches the swConfig settings once. It then stores them through
 * setConfig, or falls back to what loadConfig restores from preferences, and starts the first load
 * if a URL is known. notifyBasePreloadFinished and notifyEnterGame each set one flag; whichever
 * runs second loads the page once more, provided preloading is enabled. Every public method first
 * yields to m__m when that method's slot is redirected.
 */
package com.landaRen.sdk.webview.module.preload

import android.app.Activity
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.support.utils.LogUtils
import com.landaRen.sdk.webview.entity.ConfigApiEntity
import com.landaRen.sdk.webview.entity.event.ConfigEntity
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object PreloadManager {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Set by notifyEnterGame; one of the two conditions for the second load.
     */
    private var hasEnterGame = false
    /**
     * Guards load so that the config request is sent only once, even if it fails.
     */
    private var hasRequestBasePreload = false
    private var basePreloadFinished = false
    /**
     * Turns true when the second load starts, so that load happens at most once. It is also sent
     * as runtime_cache in the URL.
     */
    private var enableApiPreLoad = false
    /**
     * Sent inverted as unregister in the URL; for example, false here sends true.
     */
    private var preloadEnabled = false

    /**
     * Sent as the biz query in load and as gameBiz in the URL, so setGameBiz should run before
     * load.
     */
    private var bizKey: String = ""

    fun setGameBiz(biz_key: String) {
        m__m?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, biz_key)
                return
            }

        }
        bizKey = biz_key
    }


    /**
     * Parsed as a number in load; a value that does not parse leaves the current config's swConfig
     * URL in use.
     */
    private var env: String = ""

    fun setEnv(env: String) {
        m__m?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, env)
                return
            }

        }
        PreloadManager.env = env
    }

    private var preloadUrl = ""

    internal fun setConfig(enable: Boolean, preloadUrl: String, activity: Activity) {
        m__m?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, enable, preloadUrl, activity)
                return
            }

        }

        // The flag is always stored. An empty preloadUrl keeps the URL already in memory but is
        // still saved, and a later loadConfig skips that empty entry.
        preloadEnabled = enable
        PreferenceTools.saveBoolean(activity, "webview_config_enabled", enable)
        if (!TextUtils.isEmpty(preloadUrl)) {
            PreloadManager.preloadUrl = preloadUrl
        }
        PreferenceTools.saveString(activity, "webview_config_url", preloadUrl)
    }

    /**
     * 本地保存的预加载配置设置到内存中
     */
    internal fun loadConfig(activity: Activity) {
        m__m?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, activity)
                return
            }

        }
        // Each stored value is copied only when present, and a blank stored URL is skipped, so
        // in-memory values survive missing or empty entries.
        if (PreferenceTools.contaisKey(activity, "webview_config_enabled")) {
            preloadEnabled = PreferenceTools.getBoolean(activity, "webview_config_enabled")

        }
        if (PreferenceTools.contaisKey(activity, "webview_config_url")) {
            val configUrl = PreferenceTools.getString(activity, "webview_config_url")
            if (!TextUtils.isEmpty(configUrl)) {
                preloadUrl = configUrl

            }
        }
    }

    /******************************** 从配置中加载 ********************************/
    fun load(activity: Activity) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, activity)
            return
        }

        // The flag is set before the request goes out, so a later call returns here even if the
        // first request is still pending or has failed.
        if (hasRequestBasePreload) {
            return
        }
        hasRequestBasePreload = true
        // The current config's URL is the fallback. A non-numeric env makes toInt throw, and the
        // empty catch keeps that fallback. A trailing ? is dropped before the biz and client
        // queries are added.
        var baseUrl: String =
            ConfigCenter.currentConfig().url("swConfig").removeSuffix("?")
        try {
            baseUrl = ConfigCenter.loadConfig(env.toInt(), bizKey).url("swConfig").removeSuffix("?")
        } catch (e: Exception) {
        }
        ComboNetClient.default()
            .requestUrl(baseUrl)
            .withRequestConfig {
                it.queries("biz" to bizKey, "client" to SDKInfo.getClientType().toString())
            }
            .enqueue(object : ComboResponseCallback<ConfigApiEntity>() {
            override fun onSuccess(data: ConfigApiEntity?) {
                LogUtils.d("PreloadManager:onSuccess")
                // A reply without vals, or with an empty URL, uses the stored settings instead,
                // and its enable flag is then ignored.
                if (data == null || data.vals == null) {
                    loadConfig(activity)
                } else {
                    val vals: ConfigEntity = data.vals!!
                    if (!TextUtils.isEmpty(vals.url)) {
                        setConfig(vals.isEnable, data.vals!!.url!!, activity)
                    } else {
                        loadConfig(activity)
                    }
                }

                // With no URL from either source, no web view is created or loaded.
                if (TextUtils.isEmpty(preloadUrl)) {

                    return
                }

                // The web view is created under a fixed name, which the notify methods later load
                // into again.
                MiHoYoWebview.init(activity, "preload_webview_name")
                MiHoYoWebview.load("preload_webview_name", getPreloadUrl())
            }

            override fun onFailure(errCode: Int, t: Throwable) {
                LogUtils.d("PreloadManager:onFailure")
                // A failed request relies only on the stored preferences.
                loadConfig(activity)
                if (TextUtils.isEmpty(preloadUrl)) {

                    return
                }

                MiHoYoWebview.init(activity, "preload_webview_name")
                MiHoYoWebview.load("preload_webview_name", getPreloadUrl())

            }
        })
    }

    fun notifyBasePreloadFinished() {
        if (m__m?.isRedirect(2) == true) {
            m__m!!.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }

        basePreloadFinished = true

        // Needs preloading enabled and both events seen. enableApiPreLoad lets this second load
        // happen once, whichever notify call arrives last.
        if (preloadEnabled && hasEnterGame && !enableApiPreLoad) {
            enableApiPreLoad = true
            MiHoYoWebview.load("preload_webview_name", getPreloadUrl())

        }
    }

    fun notifyEnterGame() {
        if (m__m?.isRedirect(4) == true) {
            m__m!!.invocationDispatch(4, this, *ArrayHelper.EMPTY)
            return
        }

        hasEnterGame = true
        // Mirrors notifyBasePreloadFinished, so the order of the two calls does not matter.
        if (preloadEnabled && basePreloadFinished && !enableApiPreLoad) {
            enableApiPreLoad = true
            MiHoYoWebview.load("preload_webview_name", getPreloadUrl())

        }
    }


    fun getPreloadUrl(): String {
        if (m__m?.isRedirect(5) == true) return m__m!!.invocationDispatch(5, this, *ArrayHelper.EMPTY) as String
        val sdkInfo = SDKInfo
        // The eleven arguments below fill the placeholders in order. region takes the server id,
        // level the role level, uid the role id, and the two booleans fill unregister and
        // runtime_cache; only platform is fixed.
        val result = preloadUrl + "?game=%s&gameBiz=%s&lang=%s&bundle_id=%s&region=%s&level=%s&network=%s&channel_id=%s&uid=%s&platform=android&unregister=%s&runtime_cache=%s"
        return StringUtils.safeFormat(
            result,
            sdkInfo.game(),
            bizKey,
            sdkInfo.callerInfo.language,
            ComboApplication.getContext().applicationInfo.packageName,
            ComboInternal.accountChannelInternal().getServerId(),
            ComboInternal.accountChannelInternal().getRoleLevel(),
            DeviceUtils.getNetworkType(TransferBridgeFactory.loadITransferBridge().currentActivity()),
            sdkInfo.channelId,
            ComboInternal.accountChannelInternal().getRoleId(),
            !preloadEnabled,
            enableApiPreLoad
        )
    }

}
