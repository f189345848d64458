/*
 * Passes the current account from PorteAccountManager to the callback's onSuccess; if the callback
 * is null, nothing happens.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback

/**
 * 登录成功后回调
 */
internal class LoginManagerAfterGameTokenLoginClosure4(
    private val callback: ILoginCallback?
) : () -> Unit {
    override fun invoke() {
        callback?.onSuccess(
            PorteAccountManager.getCurrentAccount()
        )
    }
}
