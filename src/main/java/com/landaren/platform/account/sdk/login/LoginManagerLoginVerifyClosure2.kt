/*
 * On a thrown loginVerify error, it logs the stack trace under loginVerify and fails the listener
 * with a client network code and a fixed message; the account is left unchanged.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 请求loginVerify接口失败后操作
 */
internal class LoginManagerLoginVerifyClosure2(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport("loginVerify", it.stackTraceToString())
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
    }

}
