/*
 * Maps switch-role results onto the invoke callback and closes the SWITCH_ROLE mark that
 * switchRoleForInvoke opened, ending it as FAILURE on error.
 */
package com.landaren.combo.account

import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule

class AccountModuleSwitchRoleForInvokeClosure(
        val callback: IInvokeCallback
): IAccountModule.ISwitchRoleCallback {

    override fun onSuccess(message: String) {
        callback.callbackSuccess(message)

        ComboInternal.performanceModule()?.onActionEnd("SWITCH_ROLE")
    }

    override fun onFailed(code: Int, e: Exception) {
        // Every failure is reported as -104, whatever code the channel gave.
        callback.callback(-104, "mdk switch role failed")

        ComboInternal.performanceModule()?.onActionEnd("SWITCH_ROLE",
                "FAILURE")
    }
}
