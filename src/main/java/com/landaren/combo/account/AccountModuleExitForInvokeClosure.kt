/*
 * Handles an exit result. On success it reports the message to the invoke callback first, and only
 * then tells the login manager that the game exited.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleExitForInvokeClosure(
    private val callback: IInvokeCallback
) : IAccountModule.IExitCallback {
    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)
        ComboLoginManager.exitGameSuccess()
    }

    override fun onFailed(code: Int, e: Exception) {
    }
}
