/*
 * Maps a bridge message to its handler by the JSON "type" field. It looks first in a fixed global
 * table, then in a table filled by register and emptied by remove. The same stored instance is
 * returned on every call, not a clone.
 */
package com.landaren.platform.account.sdk.webview.js

import com.landaren.platform.account.sdk.utils.PorteLogUtils
import org.json.JSONObject

object JsFactory {

    private val cacheBridge = mutableMapOf<String, BaseBridge>()

    private val globalBridge = mutableMapOf<String, BaseBridge>()

    init {
        globalBridge[JSConst.JSBRIDGE_GET_HTTP_HEADER_BRIDGE_NAME] = GetHttpHeaderBridge()
    }

    fun create(msg: String?): BaseBridge? {
        if (msg.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(msg)
            val type = json.optString("type")
            // Global entries take precedence, so registering a name already in the global table
            // never takes effect.
            if (globalBridge.containsKey(type)) return globalBridge[type]
            return if (cacheBridge.containsKey(type)) cacheBridge[type] else null
        } catch (e: Exception) {
            PorteLogUtils.reportError(e.message)
            null
        }
    }

    fun register(name: String, bridge: BaseBridge) {
        cacheBridge[name] = bridge
    }

    fun remove(name: String) {
        cacheBridge.remove(name)
    }
}
