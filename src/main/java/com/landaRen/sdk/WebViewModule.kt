/*
 * Connects game-side SDK calls to named web views: load, show and close go by service name to
 * MiHoYoWebview, and volume calls go to WebViewVolume. Joypad settings arrive as strings and are
 * clamped into the shared fields of JoyPadConfig. The nested Dispatcher maps string function names
 * onto those joypad setters and answers unknown names with a no-such-method result. Of the
 * lifecycle hooks, only init and onGameEnter do work: init registers a config-ready callback, and
 * onGameEnter notifies PreloadManager.
 */
package com.landaRen.sdk

import android.app.Activity
import android.app.Application

import com.torvinor.framework.toIntSafely
import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.basewebview.joypad.JoyPadConfig
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IWebViewModuleInternal
import com.landaren.combo.base.IInvokeCallback

import org.json.JSONObject

object WebViewModule : IWebViewModuleInternal, IGameLifecycle {

    init {
        // The init block runs once, on first access to this object, so the activity observer is
        // registered a single time.
        LifecycleManager.registerActivityObserver(WebViewActivityObserver)
    }

    override fun setWebViewVolume(volume: Int) {
        WebViewVolume.setWebViewVolume(volume)
    }

    override fun setGameVolumes(jsonVolumesStr: String) {
        WebViewVolume.setGameVolumes(jsonVolumesStr)
    }

    /**
     * [目的] 加载 webview
     * [参数说明]
     * - [activity] 持有 activity
     * - [url] 加载的网址
     * - [name] 服务名称
     * - [userAgent] userAgent，为空时不设置
     * - [uniWebViewListener] 回调监听
     */
    override fun load(
        activity: Activity,
        url: String,
        name: String,
        userAgent: String,
        uniWebViewListener: ((json: String) -> Unit)?
    ) {
        // The name keys every later call. The listener and any user agent are attached to that
        // name before load starts the URL. An empty userAgent skips the user-agent call entirely.
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.setUniWebViewListener(name, uniWebViewListener)
        if (userAgent.isNotEmpty()) {
            MiHoYoWebview.setUserAgentCloud(name, userAgent)
        }
        MiHoYoWebview.load(name, url)
    }

    override fun show(name: String) {
        MiHoYoWebview.show(name)
    }

    override fun close(name: String) {
        MiHoYoWebview.close(name)
    }

    /**
     * [usage]
     * WebView里手柄是否打开
     *
     * [params]
     * @param joyPadEnable 是否打开WEB手柄，它的值可能为 0/1
     *
     */
    override fun setJoYPadEnable(joyPadEnable: String?) {
        // A null input gives 0, and any parsed value is clamped to 0..1, so "5" becomes 1 and "-2"
        // becomes 0.
        JoyPadConfig.joyPadEnable = (joyPadEnable?.toIntSafely(0)?.coerceIn(0, 1) ?: 0)
    }

    /**
     * [usage]
     * JoyPadType 手柄类型，可能为 0 、 1
     *
     * [params]
     * @param joyPadType 手柄类型，JoyPadType 是字符串 0 或 1
     *
     */
    override fun setJoYPadType(joyPadType: String?) {
        JoyPadConfig.joyPadType = (joyPadType?.toIntSafely(0)?.coerceIn(0, 1) ?: 0)
    }

    /**
     * [usage]
     * JoyPadExchange 是显示点击区域位置相反
     *
     * [params]
     * @param joyPadExchange 手柄交换类型，JoyPadExchange 是字符串 0 代表 不交换 1 代表 交换手柄
     *
     */
    override fun setJoYPadExchange(joyPadExchange: String?) {
        JoyPadConfig.joyPadExchange = (joyPadExchange?.toIntSafely(0)?.coerceIn(0, 1) ?: 0)
    }

    // 设置WEB手柄侧边栏关闭按钮显示类型
    /**
     * [usage]
     * JoyPadCloseButtonType 手柄关闭按钮类型，取值范围 0 ~ 3，默认 1
     *
     * [params]
     * @param joyPadCloseBtn 手柄关闭按钮类型，JoyPadCloseButtonType 是字符串
     *
     */
    override fun setJoYPadCloseButtonType(joyPadCloseBtn: String?) {
        // Unlike the other joypad setters, the range is 0..3 and null falls back to 1, so "7"
        // becomes 3.
        JoyPadConfig.joyPadCloseButtonType = (joyPadCloseBtn?.toIntSafely(1)?.coerceIn(0, 3) ?: 1)
    }

    override fun init(context: Application) {
        // Nothing is read here; the work waits for the production config center to fire the
        // callback.
        ConfigCenter.prodConfig().registerConfigReadyCallback(WebViewConfigReadyCallback())
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    /*
   * onGameEnter
   *
   * [usage] 进入游戏时通知预加载模块
   *
   * */
    override fun onGameEnter(userId: String, region: String) {
        PreloadManager.notifyEnterGame()
    }

    override fun onGameExit() {

    }

    override fun onGameInitStart() {

    }

    override fun onGameInitSuccess() {
    }

    override fun onGameReconnection() {

    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            val paramsStr = params ?: ""
            val paramsJson = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // Each joypad setter receives the raw params string, not the parsed JSON, so a caller
            // sends a bare value such as "1".
            when (functionName) {
                "set_joypad_enable" -> setJoYPadEnable(paramsStr)
                "set_joypad_type" -> setJoYPadType(paramsStr)
                "set_joypad_exchange" -> setJoYPadExchange(paramsStr)
                "set_joypad_close_button_type" -> setJoYPadCloseButtonType(paramsStr)
                else -> {
                    // A negative index means no callback is made, so an unknown name is then
                    // dropped silently.
                    if (index >= 0) DefaultInvokeCallback(index, "").callback(
                        IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }
        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsStr = params ?: ""
            val paramsJson = try {
                JSONObject(paramsStr)
            } catch (e: Exception) {
                JSONObject()
            }
            // Every name gets this fixed ret -10 error, whatever params holds. The class named in
            // it is the Dispatcher's own class.
            return """{"ret":"-10","msg":"no such method: $functionName found in ${this::class.java.name}"}"""
        }
    }

}
