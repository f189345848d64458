/*
 * Keeps one shared handler, reached through instance, that sends share results back to a named web
 * view's share bridge. Each member first checks a RuntimeDirector. When that director redirects
 * the member's slot, the member passes its arguments to invocationDispatch instead of running its
 * own body. The instance getter and setter consult the private companionRuntimeDirector, the
 * holder consults its own m__m, and the class methods consult the companion's m__m.
 */
package com.landaRen.sdk.webview.module

import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class WebViewHandler {

    companion object {
        private var companionRuntimeDirector: RuntimeDirector? = null

        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * Starts as the holder's handler. The getter returns the director's slot 0 result when
         * that slot is redirected, and the stored field otherwise.
         */
        var instance: WebViewHandler = HandlerHolder.holder
            get() = companionRuntimeDirector?.let {
                if (it.isRedirect(0)) it.invocationDispatch(
                    0,
                    this,
                    *ArrayHelper.EMPTY
                ) as WebViewHandler else null
            } ?: field
            set(value) {
                // When slot 1 is redirected, the new value goes to the director and the stored
                // field is left unchanged.
                if (companionRuntimeDirector == null || !companionRuntimeDirector!!.isRedirect(1)) {
                    field = value
                } else {
                    companionRuntimeDirector!!.invocationDispatch(1, this, value)
                    return
                }
            }
    }

    /**
     * The holder's handler is built when this object initialises, which the instance field's
     * starting value triggers.
     */
    private object HandlerHolder {
        @JvmField
        var m__m: RuntimeDirector? = null

        val holder: WebViewHandler = WebViewHandler()
            get() = if (m__m?.isRedirect(0) == true) m__m!!.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY
            ) as WebViewHandler else field
    }

    /**
     * Returns the value under key as text, or an empty string when the key is absent or maps to
     * null; for example, a stored 3 comes back as "3".
     */
    private fun safeValue(param: Map<String, Any>, key: String): String {
        m__m?.let {
            if (it.isRedirect(1)) return it.invocationDispatch(1, this, param, key) as String
        }
        return if (param[key] != null) {
            param[key].toString()
        } else ""
    }

    /**
     * Finds the web view registered under webViewName and forwards the share result to its content
     * view's share bridge, passing a null msg on as an empty string.
     */
    fun shareCallback(
        webViewName: String?,
        callbackName: String?,
        code: Int,
        msg: String?,
        data: Map<String, Any>?,
        webviewType: WebviewType?
    ) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(
                0,
                this,
                webViewName, callbackName, code, msg, data, webviewType
            )
        } else {
            // Any exception during the lookup or the callback is logged and swallowed, so a failed
            // share callback never reaches the caller.
            try {
                val miHoYoWebview = MiHoYoWebview.get(webViewName)
                // A missing web view is logged; a missing content view or share bridge returns
                // silently.
                if (miHoYoWebview == null) {
                    LogUtils.d("shareCallback failed | cacheMiHoYoWebView is null")
                } else {
                    val contentWebView = miHoYoWebview.contentWebView
                    if (contentWebView != null) {
                        val onShareListener = contentWebView.onMenuShareBridge
                        if (onShareListener != null) {
                            // contentWebView is read a second time here, and a null result hands
                            // the bridge a null WebView.
                            val currentContentWebView = miHoYoWebview.contentWebView
                            onShareListener.callback(currentContentWebView?.webView, callbackName, code, msg ?: "", data, webviewType, webViewName)
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtils.d("shareCallback", e)
            }
        }
    }
}
