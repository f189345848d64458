/*
 * Single function object for the risk element. Apart from the m__m redirect at index 0, invoking
 * it does nothing, so a click on the risk text has no default effect.
 */
package com.landaren.combo.account

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object QRManagerShowConfirmRiskElementClosure : (JSONObject, INormalCallback?) -> Unit {
    // Hotfix hook, assigned by the patch runtime
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, jsonObject, callback); return }
    }
}
