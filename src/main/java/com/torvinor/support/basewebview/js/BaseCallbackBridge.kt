/*
 * Adds the reply path for bridge actions. callback wraps a result as JSON with retcode, message
 * and data, then runs a script calling the named JS function on the WebView. checkData builds the
 * data part. Each method first asks the shared RuntimeDirector, which takes over the call when
 * that method's index is redirected.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

abstract class BaseCallbackBridge : BaseBridge() {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): BaseBridge {
        // When a director is set and index 2 is redirected, its result replaces the copy and
        // super.clone is skipped.
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                return it.invocationDispatch(
                    2,
                    this@BaseCallbackBridge,
                    ArrayHelper.EMPTY
                ) as BaseBridge
            }
        }
        return super.clone()
    }

    @Throws(JSONException::class)
    fun callback(
        webView: WebView?,
        callback: String?,
        code: Int,
        msg: String?,
        data: Map<String, Any?>?,
        webviewType: WebviewType?,
        webviewName: String?,
    ) {

        runtimeDirector?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(
                    0,
                    this@BaseCallbackBridge,
                    webView,
                    callback,
                    code,
                    msg,
                    data,
                    webviewType,
                    webviewName
                )
                return
            }
        }

        val json = JSONObject()
        json.put("retcode", code)
        // A null or empty msg becomes "", so message is always a string.
        json.put("message", if (msg.isNullOrEmpty()) "" else msg)
        json.put("data", checkData(data))

        // A null WebView drops the reply silently; post defers the script to the view's own
        // thread.
        if (webView != null) {
            webView.post {
                // The JSON is spliced in as the single argument, e.g. with code 0 and no data:
                // cb({"retcode":0,"message":"","data":{}}).
                val script = "$callback($json)"
                LogUtils.d("callback script：$script")

                webView.evaluateJavascript(script, null)
            }
        }
    }

    /**
     * 检查返回数据
     */
    @Throws(JSONException::class)
    private fun checkData(data: Map<String, Any?>?): JSONObject {
        runtimeDirector?.let {
            if (it.isRedirect(1)) {
                return it.invocationDispatch(1, this@BaseCallbackBridge, data) as JSONObject
            }
        }
        val json = JSONObject()
        data?.let {
            for (key in data.keys) {
                // Null values are stored as "" so the key is kept, e.g. {a=null, b=1} gives
                // {"a":"","b":1}; a null map gives an empty object.
                if (data[key] == null) {
                    json.put(key, "")
                } else {
                    json.put(key, data[key])
                }
            }
        }
        return json
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
