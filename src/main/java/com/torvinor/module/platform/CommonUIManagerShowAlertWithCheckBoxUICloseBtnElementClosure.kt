/*
 * Routes clicks on the alert's close button to the wrapped action, which forwards them and then
 * interrupts the UI stack.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback

import org.json.JSONObject

class CommonUIManagerShowAlertWithCheckBoxUICloseBtnElementClosure(private val action: CommonUIManagerShowAlertWithCheckBoxUIActionClosure) : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, normalCallback: INormalCallback?) {
        action.onCloseButtonClick(jsonObject, normalCallback)
    }
}
