/*
 * Answers a web view bridge call with the device fingerprint. It returns the fingerprint through
 * the named callback with code 0 and message success, then reports the same value to the H5 log. A
 * non-null m__m whose slot 0 is redirected takes over the whole call instead.
 */
package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

class DeviceFingerprintBridge : BaseCallbackBridge() {

    @Throws(JSONException::class)
    override fun invoke(
        webView: WebView?,
        parameter: JSONObject?,
        callbackFunction: String?,
        webviewType: WebviewType?,
        cacheWebviewName: String?
    ) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(
                0, this,
                webView, parameter, callbackFunction, webviewType, cacheWebviewName
            )
            return
        }
        // Without a callback name there is nowhere to send the result, so neither the callback nor
        // the log report happens.
        if (callbackFunction == null) {
            return
        }

        // A missing proxy instance or a null result becomes an empty string, so the callback and
        // the report both carry a device_fp entry.
        val deviceFpInfo = DeviceFPProxy.getInstance()?.obtain() ?: ""
        callback(
            webView, callbackFunction, 0, "success",
            hashMapOf("device_fp" to deviceFpInfo),
            webviewType, cacheWebviewName
        )
        // The report is tagged as activity type whatever webviewType was passed in.
        WebviewH5Log.h5Report(
            "webview_js_call_combo_device_finger_callback", cacheWebviewName,
            HashMap<String, Any>().apply { put("device_fp", deviceFpInfo) },
            WebviewType.WEBVIEW_TYPE_ACTIVITY
        )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
