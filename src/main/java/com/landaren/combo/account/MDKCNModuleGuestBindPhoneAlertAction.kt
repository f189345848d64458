/*
 * Handles the re-login alert shown when a guest phone bind fails verification. Close and back only
 * dismiss the alert. Confirm also fails the guest-bind callback, sends a logout notification and
 * records the logout.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

internal class MDKCNModuleGuestBindPhoneAlertAction(
    private val verifyCallback: MDKCNModuleGuestBindPhoneVerifyCallback
) : CommonUIManager.IAlertAction {

    override fun onCloseButtonClick(extra: JSONObject?, callback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }

    override fun onConfirmButtonClick(extra: JSONObject?, callback: INormalCallback?) {
        // Uses code -999 with an empty message, the same code the bind closure uses for platform
        // failures.
        verifyCallback.bindCallback.callback.onFailed(-999, RuntimeException(""))
        InvokeNotify.notify("logout", "支付时绑定刷新combo token失败")
        ComboLoginManager.logoutSuccess()
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }

    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }
}
