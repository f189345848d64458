/*
 * Wraps another ILogoutCallback through Kotlin's by delegation. onSuccess first calls
 * ComboLoginManager.logoutSuccess and then forwards; onFailed forwards unchanged. onCancel is not
 * overridden, so it goes straight to the wrapped callback without consulting runtimeDirector.
 */
package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleLogoutWrapperCallbackClosure(private val callback: IAccountModule.ILogoutCallback) : IAccountModule.ILogoutCallback by callback {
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
        // The login manager records the logout before the wrapped callback sees success.
        ComboLoginManager.logoutSuccess()
        callback.onSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, code, e)
            return
        }
        callback.onFailed(code, e)
    }


}
