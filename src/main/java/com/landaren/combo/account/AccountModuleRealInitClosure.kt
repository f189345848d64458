/*
 * Wraps the channel init callback so that success first marks game init done and waits for the
 * notification check; failures pass straight through.
 */
package com.landaren.combo.account

import com.landaren.combo.interf.IAccountModule

internal class AccountModuleRealInitClosure(
        private val callback: IAccountModule.IAccountModuleInitCallback
): IAccountModule.IAccountModuleInitCallback {

    override fun onSuccess(message: String) {
        ComboLoginManager.gameInitSuccess()
        ComboLoginManager.checkNotification {
            callback.onSuccess(message)
        }
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.onFailed(code, e)
    }
}
