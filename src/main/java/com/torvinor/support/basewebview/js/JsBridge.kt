/*
 * Links page JavaScript and native code in both directions. postMessage, exposed to JS, looks up
 * the matching bridge through JsFactory. It invokes that bridge with the data object and callback
 * name, which getData and getCallback each parse separately from the raw message. The event
 * methods go the other way: they publish an event's JSON to the page's SDK object and can relay
 * the evaluation result. Each method first lets the shared RuntimeDirector take the call when its
 * index is redirected.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.notifyevent.EventData
import com.torvinor.support.basewebview.js.notifyevent.JSCallback
import com.torvinor.support.basewebview.js.notifyevent.MiHoYoGameJSEvent
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

/**
 * @Description: js bridge
 */
class JsBridge(val webView : WebView, private val webviewType: WebviewType, private val webviewName: String){

    /**
     * As a JavascriptInterface method this runs on a WebView background thread, which is why the
     * bridge replies go through webView.post.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(msg: String?) {
        runtimeDirector?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this@JsBridge, msg)
                return
            }
        }
        LogUtils.d("js bridge post message : $msg")
        // For {"callback":"cb","data":{...}}, the bridge gets data {...} and callback "cb". When
        // no bridge is found, invoke is skipped, but the message is still reported.
        JsFactory.create(msg)?.invoke(webView, getData(msg), getCallback(msg), webviewType, webviewName)
        WebviewH5Log.h5Report("webview_js_call_combo_post_message", webviewName, HashMap<String, String?>().apply { put("raw_msg", msg) }, webviewType)
    }

    fun <T : EventData> callMiHoYoGameJS(event: MiHoYoGameJSEvent<T>?) {
        runtimeDirector?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this@JsBridge, event)
                return
            }
        }
        // This overload passes a null callback, so the evaluation result is discarded.
        callMiHoYoGameJS(event, null)
    }

    /**
     * 通知 web js
     */
    fun <T : EventData> callMiHoYoGameJS(event: MiHoYoGameJSEvent<T>?, callback: JSCallback?) {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this@JsBridge, event, callback)
                return
            }
        }
        // A null event only logs a warning; nothing is evaluated or reported.
        if (event == null) {
            ComboLog.w("callMiHoYoGameJS but event is null!")
            return
        }
        val script = "javascript:miHoYoGameJSSDK.publish(${event.toJSONString()})"

        // When a callback is given, it receives the string result of the evaluated expression.
        webView.evaluateJavascript(script) { value: String? ->
            if (callback != null) {
                callback.onResult(value)
            }
        }

        WebviewH5Log.h5Report("webview_combo_send_to_js", webviewName, HashMap<String, String>().apply { put("js_event", event.toJSONString()) }, webviewType)
    }

    /**
     * get data
     */
    private fun getData(msg: String?): JSONObject? {
        runtimeDirector?.let {
            if (it.isRedirect(3)) {
                return it.invocationDispatch(3, this@JsBridge, msg) as JSONObject?
            }
        }
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            // A missing or non-object "data" field gives null, and so does unparseable JSON, which
            // is also logged.
            JSONObject(msg).optJSONObject("data")
        } catch (e: Exception) {
            LogUtils.e("get data error,msg : $msg , e : $e")
            null
        }
    }

    /**
     * get callback
     */
    private fun getCallback(msg: String?): String? {
        runtimeDirector?.let {
            if (it.isRedirect(4)) {
                return it.invocationDispatch(4, this@JsBridge, msg) as String?
            }
        }
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            // The null fallback makes an absent "callback" field yield null, so a bridge can tell
            // that there is no reply target.
            JSONObject(msg).optString("callback", null)
        } catch (e: Exception) {
            LogUtils.e("get callback error,msg : $msg , e : $e")
            null
        }
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
