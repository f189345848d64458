/*
 * Adapts ILogoutCallback to IInvokeCallback. Each outcome reports to the caller and then ends the
 * "LOGOUT" performance action, tagged "CANCEL" or "FAILURE" on those paths. RuntimeDirector
 * indices are 0 for cancel, 1 for success and 2 for failure; a redirect replaces the body.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleLogoutForInvokeClosure(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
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
        // Cancel is always reported as LOGOUT_CANCEL with fixed text.
        callback.callback(IAccountModule.LOGOUT_CANCEL, "miHoYo sdk logout cancel")
        ComboInternal.performanceModule()?.onActionEnd("LOGOUT", "CANCEL")
    }

    override fun onSuccess(message: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, message)
            return
        }
        // The SDK's success message reaches the caller unchanged.
        callback.callbackSuccess(message)
        ComboInternal.performanceModule()?.onActionEnd("LOGOUT")
    }

    override fun onFailed(code: Int, e: Exception) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, code, e)
            return
        }
        // The failure code is replaced by LOGOUT_FAILED, and a null exception message becomes an
        // empty string.
        callback.callback(IAccountModule.LOGOUT_FAILED, e.message ?: "")
        ComboInternal.performanceModule()?.onActionEnd("LOGOUT", "FAILURE")
    }
}
