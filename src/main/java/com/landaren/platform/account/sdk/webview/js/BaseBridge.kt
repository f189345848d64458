/*
 * Contract for JS bridge handlers: invoke gets the WebView, the message's data object and the
 * callback function name, and clone is made public.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

interface BaseBridge : Cloneable {
    public override fun clone(): BaseBridge = super.clone() as BaseBridge

    @Throws(JSONException::class)
    fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?)
}
