/*
 * Wraps a switch-role callback so ComboLoginManager records a logout before the caller hears of
 * success; failures pass through unchanged.
 */
package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule

internal class AccountModuleSwitchRoleClosure(
        private val callback: IAccountModule.ISwitchRoleCallback
): IAccountModule.ISwitchRoleCallback {

    override fun onSuccess(message: String) {
        ComboLoginManager.logoutSuccess()
        callback.onSuccess(message)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.onFailed(code, e)
    }
}
