/*
 * Answers a JS request for usable share channels. invoke reads the share module's channel string,
 * sends it under the key "platforms" with code 0 through the inherited callback, and then reports
 * that string to the H5 log.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetShareChannelBridge : BaseCallbackBridge() {
    @Throws(JSONException::class)
    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?,
    ) {
        runtimeDirector?.let { manager ->
            if (manager.isRedirect(0)) {
                manager.invocationDispatch(
                    0,
                    this@GetShareChannelBridge,
                    webView,
                    data,
                    callback,
                    webviewType,
                    webviewName
                )
                return
            }
        }
        // A null callback name skips both the reply and the log report.
        if (callback != null) {
            // If the share module is absent or returns null, the fallback is the string "[]". In
            // both cases platforms holds a string, not a nested JSON array.
            val usableShareChannel =
                ComboInternal.shareInternal()?.usableShareChannel() ?: JSONArray().toString()
            callback(
                webView, callback, 0, "",
                mutableMapOf("platforms" to usableShareChannel), webviewType, webviewName
            )
            WebviewH5Log.h5Report("webview_js_call_combo_get_share_channel_callback", webviewName, HashMap<String, String>().apply { put("share_channel", usableShareChannel) }, webviewType)
        }
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
