/*
 * Bridges one named web view's share call to the share module. When no module exists, the page is
 * answered at once with code -1 through the base class's callback. Null data is shared as an empty
 * JSON object.
 */
package com.landaRen.sdk.webview.common.system.software.broswer

import android.webkit.WebView
import com.landaRen.sdk.webview.module.WebViewHandler
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseCallbackBridge
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IShareModule
import org.json.JSONObject

/**
 * The page's "onMenuShare" call: the share module shares what the page sends, and its result goes
 * back to the page's callback through WebViewHandler.shareCallback, found by the web view's name.
 */
class OnMenuShareBridge(private val webViewName: String?) : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {
        val share = ComboInternal.shareInternal()
        if (share == null) {
            if (callback != null) callback(webView, callback, -1, "share module not found", null, webviewType, webviewName)
            return
        }
        share.share((data ?: JSONObject()).toString(), object : IShareModule.IShareCallback {
            override fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any?>) {
                // Without a page callback there is nowhere to report, so the result is dropped.
                if (callback == null) return
                val map = HashMap<String, Any>()
                // Pairs with a null value are left out, since the map passed on holds only
                // non-null values.
                data.forEach { (key, value) -> if (value != null) map[key] = value }
                // Uses the name given to this bridge's constructor, not the webviewName passed to
                // invoke.
                WebViewHandler.instance.shareCallback(this@OnMenuShareBridge.webViewName, callback, code, msg, map, webviewType)
            }
        })
    }
}
