/*
 * Handles the page's request to run real-person verification. It logs the call, builds a listener
 * that turns the verification outcome into a bridge callback, and opens the verification web page
 * on the main thread. Success sends code 0 with the action type and ticket, failure sends -2 with
 * the message and drops the original code, and a skip sends -1.
 */
package com.landaren.platform.account.sdk.login.realperson.web

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.js.BaseCallbackBridge
import org.json.JSONObject

/**
 * 实名检测js实现
 */
class RealPersonClientBridge(private val activity: Activity) : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        //action_type和verify_type只二选一传参，两者同时存在时，action_type优先。
        val verifyType = data?.optString("verify_type") ?: ""
        // optString gives an empty string for a missing key, and null data also yields empty
        // strings, so the emptiness check below chooses between the two openWeb overloads.
        val actionType = data?.optString("action_type") ?: ""
        val sceneType = data?.optString("scene_type") ?: ""
        PorteH5logUtils.report("real_person", "real_person_client_bridge", hashMapOf("stage" to "call", "msg" to data?.toString()))
        val listener = object : IPorteRealPersonCallback {
            override fun onSuccess(actionType: String?, actionTicket: String?) {
                val result = HashMap<String, String?>()
                result["action_type"] = actionType
                result["action_ticket"] = actionTicket
                callback(webView, callbackName, 0, "", result)
            }
            override fun onFailed(code: Int, msg: String) {
                this@RealPersonClientBridge.callback(webView, callbackName, -2, msg, null)
            }
            override fun onSkip() {
                this@RealPersonClientBridge.callback(webView, callbackName, -1, "", null)
            }
        }
        // Posting to the main looper means the web page is opened on the UI thread.
        Handler(Looper.getMainLooper()).post {
            if (actionType.isNotEmpty()) {
                RealPersonWebHelper.openWeb(activity, actionType, sceneType, listener)
            } else {
                RealPersonWebHelper.openWeb(activity, verifyType, listener)
            }
        }
    }
}
