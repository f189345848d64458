/*
 * Bridge for the web page's ordinary red point. It forwards the message's state string to
 * redPointChange, and an absent state key gives an empty string.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceRedPointBridge(val noticeDialog: NoticeDialog) : BaseBridge() {
    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?, webviewType: WebviewType?, webviewName: String?) {
        noticeDialog.redPointChange(msg?.optString("state"))
    }
}
