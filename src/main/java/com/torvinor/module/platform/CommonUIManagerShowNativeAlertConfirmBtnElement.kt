/*
 * Click handler for the native alert's confirm button. Unless runtimeDirector redirects index 0,
 * it forwards the payload and callback to onConfirmButtonClick of the wrapped IAlertAction. What
 * confirming does, including whether the callback fires, is decided entirely by that action.
 */
package com.torvinor.module.platform

import androidx.annotation.Keep
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class CommonUIManagerShowNativeAlertConfirmBtnElement(val alterAction: CommonUIManager.IAlertAction) : (JSONObject, INormalCallback?) -> Unit {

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
        alterAction.onConfirmButtonClick(jsonObject, callback)
    }
}
