/*
 * Handles the page's bind callback by reading retcode from the JSON data. Then, on the main
 * thread, it reports success for 0 or failure with the code to TapBindWebHelper, and closes the
 * web page either way.
 */
package com.landaren.platform.account.sdk.login.tap.web

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

class TapBindJSBridge : BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        // A missing, empty or non-numeric retcode becomes -1, so "abc" fails with -1 while "-3201"
        // fails with -3201.
        val retCode = (data?.optString("retcode").isNullOrEmpty()).let {
            if (it) {
                -1
            } else {
                data?.optString("retcode")?.toIntOrNull() ?: -1
            }
        }

        Handler(Looper.getMainLooper()).post {
            if (retCode == 0) {
                TapBindWebHelper.callbackSuccess()
            } else {
                TapBindWebHelper.callbackFailed(retCode)
            }
            PorteWebViewHelper.webCallClose()
        }
    }
}
