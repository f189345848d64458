/*
 * Holds three joypad integers and serializes them into a JSON object under the keys num, type and
 * exchange.
 */
package com.torvinor.support.basewebview.js.notifyevent

import com.torvinor.framework.utils.ComboLog
import org.json.JSONException
import org.json.JSONObject

class JoyPadNotifyEventData(
    val joyPadEnable: Int,
    val joyPadType: Int,
    val joyPadExchange: Int,
): EventData {

    /**
     * Returns null instead of throwing when a put fails, and logs the failure only at debug level.
     */
    override fun toJSON(): JSONObject? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("num", joyPadEnable)
            jsonObject.put("type", joyPadType)
            jsonObject.put("exchange", joyPadExchange)
            return jsonObject
        } catch (e: JSONException) {
            ComboLog.d("KeyboardData.toJSON", e)
        }
        return null
    }
}
