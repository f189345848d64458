/*
 * Routes clicks on the confirm dialog's left button to the confirm action, passing the event JSON
 * and callback unchanged.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback

import org.json.JSONObject

class CommonUIManagerShowConfirmUILeftBtnElementClosure(private val action: CommonUIManager.IConfirmAction) : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, normalCallback: INormalCallback?) {
        action.onLeftButtonClick(jsonObject, normalCallback)
    }
}
