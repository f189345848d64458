/*
 * Event of type enable_joypad_control whose data is built once, during construction, from the
 * three joypad integers.
 */
package com.torvinor.support.basewebview.js.notifyevent

class JoyPadNotifyEvent(
    val joyPadEnable: Int,
    val joyPadType: Int,
    val joyPadExchange: Int,
) : MiHoYoGameJSEvent<JoyPadNotifyEventData>() {

    init {
        data = JoyPadNotifyEventData(joyPadEnable, joyPadType, joyPadExchange)
    }

    override fun getType(): String = "enable_joypad_control"
}
