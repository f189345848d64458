/*
 * Shows the page's "msg" text as a toast on the main thread. A missing or empty msg is ignored,
 * and the page never receives a callback.
 */
package com.landaren.platform.account.sdk.webview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.utils.ToastUtils
import org.json.JSONObject

class ShowToastBridge : BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        val msg = data?.optString("msg")
        if (msg.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post {
            ToastUtils.show(msg)
        }
    }
}
