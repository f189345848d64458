/*
 * Bridge through which the notice web page asks the app to request a URL. While the dialog is
 * showing, the request is sent at once with a no-op callback. Otherwise a non-empty URL is queued
 * on the dialog for later.
 */
package com.torvinor.module.notice.js

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.h5log.WebviewType
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient
import org.json.JSONObject

class AnnounceReqBridge(val noticeDialog: NoticeDialog, val announcementParams: Map<String, String>?) : BaseBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?, webviewType: WebviewType?, webviewName: String?) {
        val url = data?.optString("url")
        // optString gives an empty string for a missing key, so url is null only when data itself
        // is null.
        if (noticeDialog.isShowing && url != null) {
            NetClient.Builder().build().url(url)
                    .withRequestConfig {
                        // The announcement parameters go only to the notice page's own host.
                        if (Uri.parse(url).host == Uri.parse(noticeDialog.url).host) {
                            announcementParams?.forEach { (key, value) ->
                                it.header("x-rpc-$key", value)
                            }
                        }
                        // The config lambda must hand back the builder it received, whether or not
                        // headers were added.
                        it
                    }
                    .enqueue(CommonCallback.EMPTY)
        } else if (!TextUtils.isEmpty(url)) {
            // dialog not showing yet: keep the url to report later
            noticeDialog.cacheReportUrlFromH5.add(url!!)
        }
    }
}
