/*
 * Adapts an SDK LogoutCallback so that its result is reported to an
 * IAccountModule.ISwitchRoleCallback. Each method can be redirected through m__m at index 0 for
 * success or index 1 for failure. Otherwise it calls the wrapped callback.
 */
package com.landaren.combo.account

import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class MDKCNModuleSwitchRoleClosure(val callback: IAccountModule.ISwitchRoleCallback) :
    LogoutCallback {

    override fun onSuccess() {

        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }

        callback.onSuccess("miHoYo sdk switch role success.")
    }

    override fun onFailed(msg: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, msg)
            return
        }
        // Failures are reported with the fixed code -999, and the SDK message is wrapped in a
        // RuntimeException.
        callback.onFailed(-999, RuntimeException(msg))
    }

    companion object {
        // Set by the hotfix runtime to redirect method calls to a patch.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
