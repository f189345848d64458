/*
 * Maps the init result onto the invoke callback; on failure the channel's code and exception are
 * dropped in favour of INIT_FAILED.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule

class AccountModuleRealInitForInvokeClosure(
    val callback: IInvokeCallback
) : IAccountModule.IAccountModuleInitCallback {


    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(IAccountModule.INIT_FAILED, "mdk init failed")
    }

}
