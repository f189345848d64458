/*
 * IAlertAction that closes the "Common.AlertNative" user interface through ReplaceableUIManager on
 * close, confirm or back. This is the same name CommonUIManagerShowDefaultNativeAlertUiEvent puts
 * in its ALTER_CLASS extra. Each method first asks the companion runtimeDirector whether its index
 * (0, 1 or 2) is redirected, and if so hands its arguments to invocationDispatch instead. The JSON
 * object and INormalCallback are forwarded only on that path; locally they go unused.
 */
package com.torvinor.module.platform

import androidx.annotation.Keep
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class CommonUIManagerShowDefaultNativeAlert : CommonUIManager.IAlertAction {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        // Both parameters are passed after this in their original order, so a redirected handler
        // sees the same payload and callback.
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                jsonObject,
                normalCallback
            )
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.AlertNative")
    }

    override fun onConfirmButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(
                1,
                this,
                jsonObject,
                normalCallback
            )
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.AlertNative")
    }

    override fun onBackPressed() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.AlertNative")
    }
}
