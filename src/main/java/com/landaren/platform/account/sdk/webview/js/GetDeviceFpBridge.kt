/*
 * Replies at once with retcode 0 and a single device_fp entry from RiskManager.getDeviceFp(); the
 * request's data is not read.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.sdk.risk.RiskManager
import org.json.JSONObject

class GetDeviceFpBridge : BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        callback(webView, callbackName,
            0, "", hashMapOf("device_fp" to RiskManager.getDeviceFp()))
    }
}
