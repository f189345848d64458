package com.landaren.platform.account.sdk.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * The client of the find-password page: when the page has set a new password it goes on to a page
 * whose address carries the account as "username" (and "password" when the page gives it back),
 * and onSuccess gets them.
 */
open class ForgetPwdWebClient : PorteBaseWebClient() {

    open fun onSuccess(username: String?, password: String?) {
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        val username = uri.getQueryParameter("username")
        if (!username.isNullOrEmpty()) {
            onSuccess(username, uri.getQueryParameter("password"))
            return true
        }
        return false
    }
}
