/*
 * During the real-name step of login, success runs successAction, and only failure code -20041
 * reaches the login listener, as cancel code -20039.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback

/**
 * 登录环节触发的实名认证回调
 */
class LoginManagerLoginRealNameClosure2 internal constructor(
    private val successAction: () -> Unit,
    private val loginCallback: ILoginCallback?
) : ICommonCallback {

    override fun onSuccess() {
        successAction.invoke()
    }

    override fun onFailed(code: Int, msg: String?) {
        // Other failure codes are dropped, so the login listener gets no result.
        if (code == -20041) {
            // 取消实名
            loginCallback?.onCancel(-20039)
        }
    }

}
