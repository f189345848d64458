/*
 * Routes clicks on the alert's confirm button to the wrapped action, which only forwards them and
 * does not interrupt the UI stack.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback

import org.json.JSONObject

class CommonUIManagerShowAlertWithCheckBoxUIConfirmBtnElementClosure(private val action: CommonUIManagerShowAlertWithCheckBoxUIActionClosure) : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, normalCallback: INormalCallback?) {
        action.onConfirmButtonClick(jsonObject, normalCallback)
    }
}
