/*
 * Abstract base for bridge actions: invoke gets the WebView, the parsed data object, the JS
 * callback name and the page's type and name.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONException
import org.json.JSONObject

abstract class BaseBridge : Cloneable {

    /**
     * 调用
     * @param webView 回调 webView
     * @param data js 传递的数据
     * @param callback js的回调函数
     */
    @Throws(JSONException::class)
    abstract operator fun invoke(
        webView: WebView?, data: JSONObject?, callback: String?, webviewType: WebviewType?,
        webviewName: String?
    )

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge {
        // Uses Object.clone, a shallow field copy; Cloneable is implemented here, so the cast copy
        // does not throw.
        return super.clone() as BaseBridge
    }
}
