/*
 * Default IAlertAction for the dialog named "Common.Alert". Close, confirm and back all just close
 * that user interface through ReplaceableUIManager. The JSON payload and callback reach only the
 * redirect path; the local bodies ignore them and never invoke the callback. Each method checks
 * the companion runtimeDirector with its own index (0 close, 1 confirm, 2 back) before falling
 * back to the local body.
 */
package com.torvinor.module.platform

import androidx.annotation.Keep
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class CommonUIManagerShowDefaultAlertAlertAction : CommonUIManager.IAlertAction {

    /*< hotfix-annotation >*/
    companion object {
        @Keep @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(
                0,
                this,
                jsonObject,
                normalCallback
            )
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Alert")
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
        // Confirm reports no result of its own; it closes the dialog exactly as close does.
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }

    override fun onBackPressed() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }
}
