/*
 * Turns a JSON message string from a page into the bridge that should handle it, keyed by the
 * message's type field. Six built-in bridges are created once in init and returned as the same
 * shared instance on every lookup. Bridges added through register are stored as templates and
 * cloned for each call. Built-ins are checked first, so registering one of their names has no
 * effect on create.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils

import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONObject

object JsFactory {
    @JvmField
    var m__m: RuntimeDirector? = null
    private val cacheBridge = mutableMapOf<String, BaseBridge>()
    private val globalBridge = mutableMapOf<String, BaseBridge>()

    init {
        globalBridge["getHTTPRequestHeaders"] = GetHttpHeaderBridge()
        globalBridge["getGameVolume"] = GetVolumeBridge()
        globalBridge["getAudioEffectsVolume"] = GetAudioEffectsVolumeBridge()
        globalBridge["getVoiceVolume"] = GetVoiceVolumeBridge()
        globalBridge["getBGMVolume"] = GetBgmVolumeBridge()
        globalBridge["onMenuSharePlatforms"] = GetShareChannelBridge()
    }

    fun create(msg: String?): BaseBridge? {
        if (m__m?.isRedirect(0) == true) {
            return m__m?.invocationDispatch(0, this, msg) as BaseBridge?
        }
        // Null or empty input returns null without logging. Malformed JSON throws inside the try,
        // is logged together with the raw message, and also yields null.
        if (TextUtils.isEmpty(msg)) return null
        try {
            val msgJson = JSONObject(msg)
            val bridgeKey = msgJson.optString("type")
            // For example, {"type":"getBGMVolume"} returns the single GetBgmVolumeBridge built in
            // init, not a copy.
            if (globalBridge.containsKey(bridgeKey)) {
                return globalBridge[bridgeKey]
            }
            // registered bridges are cloned so each call gets its own instance
            if (cacheBridge.containsKey(bridgeKey)) {
                return cacheBridge[bridgeKey]?.clone()
            }
        } catch (e: Exception) {
            LogUtils.e("Js bridge error , msg is $msg,error is $e")
        }
        return null
    }

    fun register(name: String, bridge: BaseBridge) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, name, bridge)
            return
        }
        // Registering an existing name replaces the earlier bridge. Removal only touches this map,
        // so the built-ins cannot be removed.
        cacheBridge[name] = bridge
    }

    fun remove(name: String) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, name)
            return
        }
        cacheBridge.remove(name)
    }
}
