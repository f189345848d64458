package com.landaren.platform.account.sdk.webview

/**
 * Told when the page asks to close; interrupt is true when the user closed it before it finished.
 */
interface IWebJSCallback {
    fun onClose(interrupt: Boolean)
}
