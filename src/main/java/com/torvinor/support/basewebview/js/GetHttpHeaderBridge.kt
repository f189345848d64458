/*
 * Answers a JS request for HTTP headers. invoke copies the network client's header map, sets the
 * game-biz and Content-Type entries, replies with code 0 through the inherited callback, and then
 * reports the same headers as a JSON string to the H5 log.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

class GetHttpHeaderBridge : BaseCallbackBridge() {
    @Throws(JSONException::class)
    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?,
    ) {
        // This class's own director, separate from the base class's, can take over invoke at index
        // 0.
        runtimeDirector?.let { manager ->
            if (manager.isRedirect(0)) {
                manager.invocationDispatch(
                    0,
                    this@GetHttpHeaderBridge,
                    webView,
                    data,
                    callback,
                    webviewType,
                    webviewName
                )
                return
            }
        }
        // Without a callback name there is nowhere to reply, so nothing is sent or logged.
        if (callback == null) return
        // The copy keeps the added entries out of the client's map; the two keys set next
        // overwrite any entries already there with the same names.
        val httpHeader: MutableMap<String, String> =
            ComboNetClient.httpHeader.toMutableMap()
        httpHeader["x-rpc-game_biz"] = SDKInfo.gameBiz()
        httpHeader["Content-Type"] = "application/json"
        callback(webView, callback, 0, "", httpHeader, webviewType, webviewName)
        WebviewH5Log.h5Report("webview_js_call_combo_get_http_header_callback", webviewName, HashMap<String, String?>().apply { put("http_header", JSONHelper.toJSONString(httpHeader)) }, webviewType)
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
