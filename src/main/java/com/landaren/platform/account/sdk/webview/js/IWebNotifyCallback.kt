/*
 * One-method listener that receives a WebNotifyData through onNotify.
 */
package com.landaren.platform.account.sdk.webview.js

interface IWebNotifyCallback {
    fun onNotify(data: WebNotifyData)
}
