/*
 * Sends a web view event to KibanaDataReport as a flat string map. h5Report turns eventMsg into a
 * JSON object of string values, cutting the query from url entries, and adds the web view name. It
 * then wraps that JSON with the module, event name and type. When m__m is set and its
 * isRedirect(0) is true, the call goes through invocationDispatch instead.
 */
package com.torvinor.support.basewebview.h5log

import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object WebviewH5Log {

    @JvmField
    var m__m: RuntimeDirector? = null

    fun h5Report(
        eventName: String,
        webviewName: String?,
        eventMsg: Map<String, Any?>? = mutableMapOf(),
        webviewType: WebviewType? = WebviewType.WEBVIEW_TYPE_ACTIVITY
    ) {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, eventName, webviewName, eventMsg, webviewType)
            return
        }
        val paramJson = JSONObject()
        eventMsg?.apply {
            for (entry in entries) {
                if (entry.key == "url") {
                    val urlStr = entry.value.toString()
                    // urls carrying a ticket or token are reported without their query, other urls are left out
                    try {
                        // lastIndexOf takes the last ?, so a/b?token=1 becomes a/b; with no ? it
                        // is -1, substring throws, and the catch skips the entry.
                        val removeBegin = if (urlStr.contains("ticket=") || urlStr.contains("token=")) {
                            urlStr.lastIndexOf("?")
                        } else {
                            continue
                        }
                        val url = urlStr.substring(0, removeBegin)
                        paramJson.put(entry.key, url)
                        continue
                    } catch (e: Exception) {
                        continue
                    }
                }
                // A null value is stored as the string null.
                paramJson.put(entry.key, entry.value.toString())
            }
        }
        // A null or empty name is sent as an empty string.
        paramJson.put("webview_name", if (webviewName.isNullOrEmpty()) "" else webviewName)
        val param = hashMapOf<String, String>()
        param["module"] = "webview"
        param["event"] = eventName
        param["webview_type"] = webviewType?.webviewType ?: ""
        param["combo_param"] = paramJson.toString()
        KibanaDataReport.getInstance().report(param)
    }
}
