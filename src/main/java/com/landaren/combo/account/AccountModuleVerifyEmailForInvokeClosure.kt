/*
 * Passes the email verification result to the invoke callback as plain text, null included.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleVerifyEmailForInvokeClosure (
        val callback: IInvokeCallback
) : IAccountModule.IResultCallback {

    override fun onResult(result: String?) {
        callback.callbackPlainText(result)
    }
}
