/*
 * Mirrors a checkbox toggle from the alert's JSON event onto its checkbox element, then tells the
 * optional checkbox action.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent

import org.json.JSONException
import org.json.JSONObject

class CommonUIManagerShowAlertWithCheckBoxUICheckboxClosure(private val alertEvent: AbstractComboUIEvent<*>, private val checkBoxAction: CommonUIManager.ICheckBoxAction?) : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(param: JSONObject, normalCallback: INormalCallback?) {
        try {
            // getBoolean throws on a missing or non-boolean key, so such an event skips both the
            // element update and the action.
            val checked = param.getBoolean("checked")
            alertEvent.elementsManager().getElement("Common.Alert.CheckBox").isChecked = checked
            if (null != checkBoxAction) {
                checkBoxAction.checkBoxStatueChange(checked)
            }
        } catch (ignore: JSONException) {
            // ignore
        }
    }
}
