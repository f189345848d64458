/*
 * Adapts the account module's login callback to an IInvokeCallback. Each outcome reports to the
 * caller first and then ends the "LOGIN" performance action; failure is tagged "FAILURE" and
 * cancel is tagged "CANCEL". Each override checks the companion RuntimeDirector with its own
 * index: 0 for success, 1 for failure, 2 for cancel. If redirected, it dispatches its arguments
 * instead.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

internal class AccountModuleLoginForInvokeClosure(private val callback: IInvokeCallback) :
    IAccountModule.ILoginCallback {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onSuccess(message: String, entity: IAccountModule.ComboLoginResponseEntity) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, message, entity)
            return
        }
        // toResponseMap flattens the entity, so the invoke caller receives a map rather than the
        // entity type.
        callback.callbackSuccess(message, entity.toResponseMap())
        // The performance module is optional. Without it, only the callback fires.
        ComboInternal.performanceModule()?.onActionEnd("LOGIN")
    }

    override fun onFailed(code: Int, e: Exception) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, code, e)
            return
        }
        // The incoming code is not forwarded. The caller always sees LOGIN_FAILED, with the
        // exception message, or "login failed" when that message is null.
        callback.callback(IAccountModule.LOGIN_FAILED, e.message ?: "login failed")
        ComboInternal.performanceModule()?.onActionEnd("LOGIN", "FAILURE")
    }

    override fun onCancel() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        callback.callback(IAccountModule.LOGIN_CANCEL, "login cancel")
        ComboInternal.performanceModule()?.onActionEnd("LOGIN", "CANCEL")
    }
}
