/*
 * Wraps an optional alert action and forwards close, confirm and back events to it when one is
 * present. Close and back then interrupt the UI stack whether or not an action exists, while
 * confirm only forwards.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.UIStack

import org.json.JSONObject

class CommonUIManagerShowAlertWithCheckBoxUIActionClosure(private val alertAction: CommonUIManager.IAlertAction?) : CommonUIManager.IAlertAction {
    override fun onCloseButtonClick(json: JSONObject?, callback: INormalCallback?) {
        alertAction?.onCloseButtonClick(json, callback)
        UIStack.interruptUI()
    }

    override fun onConfirmButtonClick(json: JSONObject?, callback: INormalCallback?) {
        alertAction?.onConfirmButtonClick(json, callback)
    }

    override fun onBackPressed() {
        alertAction?.onBackPressed()
        UIStack.interruptUI()
    }
}
