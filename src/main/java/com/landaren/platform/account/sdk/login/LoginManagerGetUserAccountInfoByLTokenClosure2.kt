/*
 * Handles a thrown error from the ltoken account-info request. It prints the stack trace and fails
 * the callback with code -1, without calling LoginManager's error report.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback

internal class LoginManagerGetUserAccountInfoByLTokenClosure2(
    private val callback: ICommonCallback?
) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
        callback?.onFailed(
            -1,
            "网络异常，请检查网络环境后再试"
        )
    }
}
