/*
 * The object exposed to WebView JavaScript. postMessage takes a JSON string, JsFactory picks the
 * handler by its type, and the handler is invoked with the parsed data object and callback name.
 * Creating an instance with an activity registers a RealPersonClientBridge in the shared factory,
 * and the entry stays until cleanUp removes it. backConfirmMethod lives in the companion object
 * and is shared by every instance.
 */
package com.landaren.platform.account.sdk.webview.js

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.landaren.platform.account.sdk.login.realperson.web.RealPersonClientBridge
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import org.json.JSONException
import org.json.JSONObject

class PorteJsBridge(
    val webView: WebView?,
    val activity: Activity?,
    private val hasRealPersonClient: Boolean = true
) {

    companion object {
        var backConfirmMethod = ""
    }

    init {
        if (activity != null && hasRealPersonClient) {
            // register
            JsFactory.register(JSConst.JSBRIDGE_REAL_PERSON_CLIENT_BRIDGE_NAME,
                RealPersonClientBridge(activity))
        }
    }

    fun cleanUp() {
        // The name is removed whenever hasRealPersonClient is true, even if a null activity meant
        // this instance registered nothing, and the removal also drops an entry registered by
        // another instance.
        if (hasRealPersonClient) {
            // unregister
            JsFactory.remove(JSConst.JSBRIDGE_REAL_PERSON_CLIENT_BRIDGE_NAME)
        }
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(msg: String?) {
        PorteLogUtils.i("js bridge post message : $msg")
        // The message is parsed three times, in create, getData and getCallback; an unknown type
        // or bad JSON gives a null bridge, and nothing is invoked.
        val bridge = JsFactory.create(msg)
        bridge?.invoke(webView, getData(msg), getCallback(msg))
    }

    private fun getData(msg: String?): JSONObject? {
        if (msg.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(msg)
            // optJSONObject yields null when "data" is absent or is not an object.
            json.optJSONObject("data")
        } catch (e: Exception) {
            PorteLogUtils.reportError(e.message)
            null
        }
    }

    private fun getCallback(msg: String?): String? {
        if (msg.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(msg)
            // optString gives an empty string, not null, when "callback" is missing.
            json.optString("callback")
        } catch (e: Exception) {
            PorteLogUtils.reportError(e.message)
            null
        }
    }
}
