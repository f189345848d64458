/*
 * Singleton handler for the native alert's notice element, with the same (JSONObject,
 * INormalCallback?) shape as the other element handlers.
 */
package com.torvinor.module.platform

import androidx.annotation.Keep
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object CommonUIManagerShowNativeAlertNoticeElement : (JSONObject, INormalCallback?) -> Unit {

    /*< hotfix-annotation >*/
    @Keep @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun invoke(jsonObject: JSONObject, callback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        // Only a redirect for index 0 gives this call any effect; otherwise it returns without
        // touching the payload or the callback.
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                jsonObject,
                callback
            )
            return
        }
    }
}
