/*
 * Returns RequestUtils' request headers with retcode 0, copied into a mutable map so Content-Type
 * can be set to application/json, replacing any existing value.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.sdk.network.RequestUtils
import org.json.JSONObject

class GetHttpHeaderBridge: BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        val header = RequestUtils.getHeader().toMutableMap()
        header["Content-Type"] = "application/json"
        callback(webView, callbackName, 0, "", header)
    }
}
