/*
 * Wraps a confirm action as a (JSONObject, INormalCallback?) function for the left button element.
 * Invoking it passes both arguments unchanged to onLeftButtonClick, unless the m__m check at index
 * 0 takes over the call first.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class QRManagerShowConfirmLeftBtnElementClosure(private val action: CommonUIManager.IConfirmAction)
    : (JSONObject, INormalCallback?) -> Unit {
    companion object {
        // Hotfix hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, jsonObject, callback); return }
        action.onLeftButtonClick(jsonObject, callback)
    }
}
