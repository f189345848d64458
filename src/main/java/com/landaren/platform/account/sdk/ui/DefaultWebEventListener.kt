/*
 * Default web dialog listener that wires a WebView to the shared PorteWebViewHelper state.
 * onCreate registers the JS bridge (unless multiple) and any close callback. onDestroy removes
 * only that callback; the bridge is removed in onCloseButtonClick. Back presses first ask the page
 * through a JS confirm function, then go back in history or close.
 */
package com.landaren.platform.account.sdk.ui

import android.content.Context
import android.webkit.WebView

import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.IWebJSCallback
import com.landaren.platform.account.sdk.webview.PorteBaseWebClient
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.PorteJsBridge

internal open class DefaultWebEventListener(private val multiple: Boolean = false) :
    IPorteWebEventListener {

    override fun onCreate(context: Context, callback: IWebJSCallback?) {
        // When multiple is true, the bridge is neither registered here nor unregistered in
        // onCloseButtonClick, which keeps the two calls paired.
        if (!multiple) {
            PorteWebViewHelper.registerJSBridge(context)
        }
        callback?.let {
            PorteWebViewHelper.registerJSCloseCallback(it)
        }
    }

    override fun onDestroy(callback: IWebJSCallback?) {
        callback?.let {
            PorteWebViewHelper.unRegisterJSCloseCallback(it)
        }
    }

    override fun getWebView(context: Context): WebView {
        return PorteWebViewHelper.initWebView(WebView(context))
    }

    override fun onBackButtonClick(webView: WebView, backInvoke: () -> Unit) {
        // A nonblank backConfirmMethod is called as name(), and its result comes back
        // JSON-encoded. Only the text true means the page handled back, and then nothing more
        // happens. Any other result, such as false or null, goes back in history or closes. A null
        // or empty name takes the run branch below.
        PorteJsBridge.backConfirmMethod?.takeIf { it.isNotEmpty() }?.let {
            // 有回调先走回调
            webView.evaluateJavascript("""${it}()""") { flag ->
                if (flag != "true") {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        // 执行关闭
                        backInvoke.invoke()
                    }
                }
            }
        } ?: run {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                // 执行关闭
                backInvoke.invoke()
            }
        }
    }

    override fun onCloseButtonClick() {
        if (!multiple) {
            PorteWebViewHelper.unRegisterJSBridge()
        }
        PorteH5logUtils.report("webview", "web_close")
    }

    override fun getWebViewClient(): PorteBaseWebClient {
        return PorteBaseWebClient()
    }

}
