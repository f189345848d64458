/*
 * Handles guest phone binding. Success forwards the message. Any failure is reported as code -1
 * with a fixed text, and the original code and exception are dropped.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleGuestBindPhoneForInvokeClosure(
    private val callback: IInvokeCallback
) : IAccountModule.IGuestBindCallback {
    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(-1, "bind failed")
    }
}
