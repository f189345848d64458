/*
 * Logout callback used without a confirmation step. On success it first calls
 * ComboLoginManager.logoutSuccess and then reports fixed success text to the IInvokeCallback;
 * cancel and failure only report codes. Unlike AccountModuleLogoutForInvokeClosure, it ends no
 * performance action. RuntimeDirector indices are 0 for cancel, 1 for success and 2 for failure.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleLogoutWithoutConfirmForInvokeClosure(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onCancel() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        callback.callback(IAccountModule.LOGOUT_CANCEL, "miHoYo sdk logout cancel")
    }

    override fun onSuccess(message: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, message)
            return
        }
        // logoutSuccess returns before the caller is notified, so the login manager is already
        // updated when the caller hears of success.
        ComboLoginManager.logoutSuccess()
        // The SDK's message argument is dropped in favour of fixed text.
        callback.callbackSuccess("logout without confirm success")
    }

    override fun onFailed(code: Int, e: Exception) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, code, e)
            return
        }
        // The code is replaced by LOGOUT_FAILED, and a null message becomes an empty string.
        callback.callback(IAccountModule.LOGOUT_FAILED, e.message ?: "")
    }


}
