/*
 * Callback for the native alert's checkbox. It reads "checked" from the JSON payload, stores it on
 * the Common.AlertNative.CheckBox element of alertEvent, then tells the optional checkBoxAction.
 * For {"checked": true} the element becomes checked and checkBoxStatueChange(true) follows. A
 * missing key, or a value that is neither a boolean nor the string true or false, makes getBoolean
 * throw JSONException. That exception is swallowed, so neither the element nor the action changes.
 */
package com.torvinor.module.platform

import androidx.annotation.Keep
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject

class CommonUIManagerShowNativeAlertCheckbox(val alertEvent: AbstractComboUIEvent<*>, val checkBoxAction: CommonUIManager.ICheckBoxAction?) : (JSONObject, INormalCallback?) -> Unit {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                jsonObject,
                callback
            )
            return
        }
        try {
            val status = jsonObject.getBoolean("checked")
            alertEvent.elementsManager().let {
                it.getElement("Common.AlertNative.CheckBox").isChecked = status
            }
            checkBoxAction?.checkBoxStatueChange(status)
        } catch (e: JSONException) {
            // ignore
        }
    }
}
