/*
 * Base for handlers that answer the page. callback wraps a return code, a message and a data map
 * into one JSON object. It then runs that object as an argument to the named JavaScript function,
 * posted to the WebView.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import org.json.JSONObject

abstract class BaseCallbackBridge : BaseBridge {

    fun callback(
        webView: WebView?,
        callbackName: String?,
        code: Int,
        msg: String?,
        data: Map<String, Any?>?
    ) {
        val result = JSONObject()
        result.put("retcode", code)
        result.put("message", if (msg.isNullOrEmpty()) "" else msg)
        result.put("data", checkData(data))

        // Posting moves evaluateJavascript onto the WebView's UI thread, because invoke can arrive
        // on the JavaScript bridge thread; a null WebView sends nothing.
        webView?.post {
            val cb = "$callbackName($result)"
            PorteLogUtils.d("callback script：$cb")
            webView.evaluateJavascript(cb, null)
        }
    }

    /**
     * Null values become empty strings, so every map key reaches the page; JSONObject.put with
     * null would drop the key instead.
     */
    private fun checkData(data: Map<String, Any?>?): JSONObject {
        val result = JSONObject()
        if (data != null) {
            data.keys.forEach {
                if (data[it] == null) {
                    result.put(it, "")
                } else {
                    result.put(it, data[it])
                }
            }
        }
        return result
    }
}
