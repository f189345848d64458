/*
 * Handles the three buttons of the "Login.ScanConfirmLogin" confirm dialog in the
 * QRManagerPandaScanClosure2 flow. Each handler first checks m__m at its own index (0 left, 1
 * right, 2 back); if isRedirect is true, it passes its arguments to invocationDispatch and
 * returns. Otherwise every handler closes the dialog. Only the right button then starts a login,
 * using values that the callback holds.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class PandaScanConfirmAction(private val callback: QRManagerPandaScanClosure2) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(jsonObject: JSONObject?, nc: INormalCallback?) {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, jsonObject, nc); return }
        ReplaceableUIManager.closeUserInterface("Login.ScanConfirmLogin")
    }

    override fun onRightButtonClick(jsonObject: JSONObject?, nc: INormalCallback?) {
        m__m?.takeIf { it.isRedirect(1) }?.let { it.invocationDispatch(1, this, jsonObject, nc); return }
        ReplaceableUIManager.closeUserInterface("Login.ScanConfirmLogin")
        // The dialog closes before login starts. appId is parsed from its string form to an Int
        // and ticket is unwrapped with !!, so both holders must be filled by the time the user
        // confirms.
        callback.manager.login(Integer.parseInt(callback.appId.get()),
                callback.ticket.get()!!,
                callback.ext)
    }

    override fun onBackPressed() {
        m__m?.takeIf { it.isRedirect(2) }?.let { it.invocationDispatch(2, this, *ArrayHelper.EMPTY); return }
        ReplaceableUIManager.closeUserInterface("Login.ScanConfirmLogin")
    }

    companion object {
        // Hotfix hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
