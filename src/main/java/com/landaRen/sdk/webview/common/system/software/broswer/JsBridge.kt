package com.landaRen.sdk.webview.common.system.software.broswer

import android.app.Activity
import android.webkit.WebView
import com.landaRen.sdk.webview.common.utils.UnityUtils
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.notifyevent.EventData
import com.torvinor.support.basewebview.js.notifyevent.MiHoYoGameJSEvent

/**
 * The bridge of a named game web view (ContentWebView): events go to the page through the common
 * basewebview JsBridge, and the page's uniwebview:// messages go to the game object of the same
 * name. Once the web view is stopped, nothing more is sent to the page.
 */
class JsBridge(val activity: Activity, val webView: WebView, private val name: String) {

    private val bridge = com.torvinor.support.basewebview.js.JsBridge(webView, WebviewType.WEBVIEW_TYPE_ACTIVITY, name)

    @Volatile
    private var stopped = false

    fun <T : EventData> callMiHoYoGameJS(event: MiHoYoGameJSEvent<T>?) {
        if (stopped) return
        bridge.callMiHoYoGameJS(event)
    }

    /**
     * 页面消息 uniwebview://... 转发给游戏
     */
    fun jsCallNative(name: String, url: String) {
        UnityUtils.sendUnityMessage(name, "OnGetWebViewMessage", url)
    }

    fun onWebDialogStop() {
        stopped = true
    }
}
