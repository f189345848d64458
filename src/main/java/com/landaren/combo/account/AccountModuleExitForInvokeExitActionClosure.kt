/*
 * Handles the three actions of the exit confirmation. Each handler first closes the
 * "Common.Confirm" interface. The left button and the back key both report EXIT_CANCEL with the
 * same text. The right button starts the account module's exit and reports back only when that
 * exit succeeds.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.CommonUIManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

class AccountModuleExitForInvokeExitActionClosure(
    private val callback: IInvokeCallback
) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        callback.callback(IAccountModule.EXIT_CANCEL, "exit cancel")
    }

    override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // Success relays the message and then notifies the login manager, in the same order as the
        // plain exit closure uses.
        AccountModule.exitGame(object : IAccountModule.IExitCallback {
            override fun onSuccess(message: String) {
                callback.callbackSuccess(message)
                ComboLoginManager.exitGameSuccess()
            }

            override fun onFailed(code: Int, e: Exception) {
            }
        })
    }

    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        callback.callback(IAccountModule.EXIT_CANCEL, "exit cancel")
    }
}
