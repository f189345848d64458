/*
 * Intercepts navigation inside the personal-info web dialog. Every requested URL is first reported
 * to the H5 log. URLs starting with URL_KEY are consumed here instead of loaded, and all others
 * fall through to the base client.
 */
package com.torvinor.module.platform.module.user

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.BaseWebClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.combo.framework.InvokeNotify

class PersonalInfoWebClient:BaseWebClient() {
    companion object{
        const val UNI_WEBVIEW = "uniwebview"
    }
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val overrideUrl = HashMap<String, String?>()
        overrideUrl["url"] = url
        overrideUrl["mdk_webview_client"] = "PersonalInfoWebClient"
        WebviewH5Log.h5Report(
            "webview_client_callback_should_override_url_loading",
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL.webviewType,
            overrideUrl,
            WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL
        )
        // A null or empty url skips interception and goes to the base implementation.
        return if (!TextUtils.isEmpty(url) && url?.startsWith(URL_KEY) == true) {
            val uri = Uri.parse(url)
            // A prefixed URL whose authority is "title" is swallowed without notifying anyone. Any
            // other authority is forwarded whole on the uniwebview channel. Both branches return
            // true, so the WebView never loads these URLs.
            return if ("title" == uri.authority) {
                true
            } else {
                InvokeNotify.notify(UNI_WEBVIEW, url)
                true
            }
        } else super.shouldOverrideUrlLoading(view, url)
    }
}
