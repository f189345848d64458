/*
 * On a thrown login refresh error, it logs the stack trace under loginRefresh and fails the
 * listener with a client network code and a fixed message; no account state is touched.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 登录刷新请求失败后操作
 */
internal class LoginManagerLoginRefreshClosure2(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport("loginRefresh", it.stackTraceToString())
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }

}
