/*
 * Requests an action ticket from LoginManager for the page's actionType and optional sceneType. On
 * success it parses the result's string form into a map and replies with retcode 0; on failure it
 * forwards the failure's code and message.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.utilities.JsonHelper
import org.json.JSONException
import org.json.JSONObject

class GetActionTicketBridge : BaseCallbackBridge() {

    @Throws(JSONException::class)
    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        val actionType = data?.optString("actionType") ?: ""
        // getString runs only after has() confirms the key, so a missing sceneType is passed as
        // null rather than as an empty string.
        val sceneType = if (data != null && data.has("sceneType")) data.getString("sceneType") else null
        LoginManager.actionTicket(actionType, sceneType, {
            val result = JsonHelper.toMaps<Any?>(it.toString())
            callback(webView, callbackName, 0, "", result)
        }, { code, msg ->
            callback(webView, callbackName, code, msg, null)
        })
    }
}
