/*
 * Returns the voice volume from WebViewVolume.webViewVoiceVolume to the page under the key volume.
 * It then reports the string form of that value with the voice volume callback event name. It is
 * registered in JsFactory as getVoiceVolume.
 */
package com.torvinor.support.basewebview.js

import android.webkit.WebView

import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.basewebview.h5log.WebH5ConstFunction
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONException
import org.json.JSONObject

class GetVoiceVolumeBridge : BaseCallbackBridge() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    @Throws(JSONException::class)
    override fun invoke(
            webview: WebView?, data: JSONObject?,
            callbackId: String?,
            type: WebviewType?,
            frameName: String?
    ) {
        // A redirect at index 0 replaces the entire body, so the callback and the log are both
        // skipped.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, webview, data, callbackId, type, frameName)
            return
        }

        // Both the reply and the report depend on callbackId being present; data plays no part.
        if (callbackId != null) {
            val retMap: MutableMap<String, Any> = mutableMapOf()
            retMap["volume"] = WebViewVolume.webViewVoiceVolume
            // Sends 0 and an empty string with the map. Only the log copy below converts the
            // volume to a string.
            callback(
                    webview, callbackId, 0, "", retMap,
                    type, frameName
            )

            val logParamMap: MutableMap<String, Any> = HashMap()
            logParamMap["volume"] = WebViewVolume.webViewVoiceVolume.toString()
            WebviewH5Log.h5Report(WebH5ConstFunction.BRIDGE_JS_CALL_COMBO_GET_VOICE_VOLUME_CALLBACK, frameName, logParamMap, type)
        }
    }
}
