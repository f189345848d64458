/*
 * Passes the page-supplied url and this bridge's context to PorteWebViewHelper.openMultiWebView,
 * posted to the main thread. A missing or empty url does nothing, and no callback is sent.
 */
package com.landaren.platform.account.sdk.webview.js

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import org.json.JSONObject

class ToWebviewBridge(private val context: Context): BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        val url = data?.optString("url")
        if (url.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post {
            PorteWebViewHelper.openMultiWebView(context, url)
        }
    }
}
