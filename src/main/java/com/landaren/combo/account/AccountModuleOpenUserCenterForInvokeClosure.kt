/*
 * Passes user-center results straight to an IInvokeCallback. A success message goes through
 * callbackSuccess, and a failure code and message go through callback, both unchanged.
 * RuntimeDirector index 0 covers success and index 1 covers failure.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleOpenUserCenterForInvokeClosure(private val callback: IInvokeCallback) : IAccountModule.IUserCenterCallback {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onSuccess(message: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, message)
            return
        }
        callback.callbackSuccess(message)
    }

    override fun onFailed(code: Int, message: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, code, message)
            return
        }
        // Unlike the login and logout adapters, this passes the module's own failure code and
        // message to the caller.
        callback.callback(code, message)
    }
}
