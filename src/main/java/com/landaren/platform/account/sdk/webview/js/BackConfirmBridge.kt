/*
 * Saves the page's "method" value into the shared PorteJsBridge.backConfirmMethod, or an empty
 * string when data or "method" is missing, and sends no callback.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import org.json.JSONObject

class BackConfirmBridge: BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        PorteJsBridge.backConfirmMethod = data?.optString("method") ?: ""
    }
}
