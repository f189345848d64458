/*
 * Passes a mobile-binding result straight to the invoke callback as plain text, null included.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleBindMobileForInvokeClosure(
    private val callback: IInvokeCallback
) : IAccountModule.IResultCallback {
    override fun onResult(result: String?) {
        callback.callbackPlainText(result)
    }
}
