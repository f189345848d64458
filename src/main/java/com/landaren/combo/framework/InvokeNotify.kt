/*
 * Sends named notification events across the transfer bridge as one JSON message. The map and pair
 * overloads first turn their entries into a JSON object string, while the single-string overload
 * passes its text unchanged. All three end in notifyInternal, which wraps the event name and
 * parameter string, logs them and sends the result.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.bridge.TransferBridgeFactory
import org.json.JSONObject

/**
 * 用于通知invoke事件触发
 *
 */
object InvokeNotify {

    /**
     * 接受Notify通知
     */
    @Keep
    fun notify(notifyEventName: String, singleProperty: String) {
        notifyInternal(notifyEventName, singleProperty)
    }

    /**
     * 接受Notify通知
     */
    @Keep
    fun notify(notifyEventName: String, data: Map<String, Any?>) {
        notify(notifyEventName, *data.entries.map { it.key to it.value }.toTypedArray())
    }

    /**
     * 接受Notify通知
     */
    @Keep
    fun notify(notifyEventName: String, vararg data: Pair<String, Any?>) {
        val dataObject = JSONObject()
        for (pair in data) {
            // putOpt skips entries whose value is null, so ("a" to 1, "b" to null) becomes
            // {"a":1}, and a repeated key keeps its last value.
            dataObject.putOpt(pair.first, pair.second)
        }
        val s = dataObject.toString()
        notifyInternal(notifyEventName, s)
    }

    /**
     * 回调Unity
     */
    private fun notifyInternal(notifyEventName: String, param: String) {
        val jsonObject = JSONObject()
        jsonObject.putOpt("event", notifyEventName)
        // param is stored as a string, so object data arrives as escaped JSON inside the outer
        // message and must be parsed a second time.
        jsonObject.putOpt("param", param)
        LogUtils.d("combo_invoke send OnNotificationCallback callback to Unity: $notifyEventName [$param]")
        TransferBridgeFactory.loadITransferBridge().sendMessage("MiHoYoSDK", "OnNotificationCallback", jsonObject.toString())
    }

}
