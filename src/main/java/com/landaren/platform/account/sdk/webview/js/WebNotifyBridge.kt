/*
 * Turns a notify message sent from WebView JavaScript into a WebNotifyData. It then posts that
 * data to the callback on the main thread and reports it under "webview" and "js_call_notify".
 */
package com.landaren.platform.account.sdk.webview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import org.json.JSONObject

/**
 *js 调用页面埋点
 *
 */
class WebNotifyBridge(
    private val callback: IWebNotifyCallback
) : BaseCallbackBridge() {
    override fun invoke(webview: WebView?, data: JSONObject?, callbackName: String?) {
        // When data is null, every field below is null and the code becomes -1.
        val type = data?.optString("type")
        val code = data?.optString("retcode")
        val message = data?.optString("message")
        val scene=data?.optString("scene")
        val actionType=data?.optString("action_type")
        val actionTicket=data?.optString("action_ticket")
        val responseData=data?.optString("data")
        // A missing, empty or non-numeric retcode gives -1; for example "abc" gives -1 and "0"
        // gives 0.
        val codeNum=if (code.isNullOrEmpty()) -1 else code.toIntOrNull() ?: -1
        val finalData=WebNotifyData(type,codeNum,message,scene,actionType,actionTicket,responseData)
        // The callback runs later on the main looper, while the report below is sent at once from
        // the calling thread.
        Handler(Looper.getMainLooper()).post {
            callback.onNotify(finalData)
        }
        PorteH5logUtils.report("webview","js_call_notify",hashMapOf(Pair("data",finalData.toString())))
    }
}
