/*
 * Answers a JavaScript bridge call by fetching the user's real-name info through RealPersonManager
 * and returning it to the page's named callback. On success it sends code 0 with a map of five
 * fields; on failure it sends the failure's own code and message with no data.
 */
package com.landaren.platform.account.sdk.login.realperson.web

import android.webkit.WebView
import com.landaren.platform.account.sdk.login.realperson.IGetRealnameInfoCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonManager
import com.landaren.platform.account.sdk.login.realperson.RealnameInfoEntity
import com.landaren.platform.account.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * 获取实名信息桥接JS
 */
class GetRealnameInfoBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        RealPersonManager.getUserRealnameInfo(object : IGetRealnameInfoCallback {
            override fun onSuccess(entity: RealnameInfoEntity?) {
                // Keys are the snake_case names the page reads. A null entity still sends all five
                // keys, each with a null value.
                val result = HashMap<String, Any?>()
                result["identity_card"] = entity?.identityCard
                result["name"] = entity?.name
                result["realname_status"] = entity?.realnameStatus
                result["realp_status"] = entity?.realpStatus
                result["realname_modified"] = entity?.realnameModified
                callback(webView, callbackName, 0, "", result)
            }

            override fun onFailed(code: Int, msg: String) {
                callback(webView, callbackName, code, msg, null)
            }
        })
    }
}
