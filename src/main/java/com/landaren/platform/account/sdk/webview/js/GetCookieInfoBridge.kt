/*
 * Sends the logged-in account's id, name, contact and token fields to the page with retcode 0, or
 * retcode -1 and empty data when no account is logged in.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import com.landaren.platform.account.sdk.PorteAccountManager
import org.json.JSONObject

class GetCookieInfoBridge : BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        // The return inside let keeps the -1 reply from also firing; null account fields reach the
        // page as empty strings through checkData.
        PorteAccountManager.getLoggedAccount()?.let {
            val cookieInfo = hashMapOf(
                "aid" to it.aid,
                "mid" to it.mid,
                "accountName" to it.accountName,
                "areaCode" to it.areaCode,
                "mobile" to it.mobile,
                "email" to it.email,
                "tokenStr" to it.tokenStr,
                "tokenType" to it.tokenType
            )
            callback(webView, callbackName, 0, "", cookieInfo)
            return
        }
        callback(webView, callbackName, -1, "", null)
    }
}
