/*
 * On a thrown sToken refresh error, it logs the stack trace and fails the listener with a client
 * network code; no login finish report is sent here.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 刷新sToken失败时的操作
 */
internal class LoginManagerLoginBySTokenClosure2(private val callback: ILoginCallback?) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport("loginBySToken", it.stackTraceToString())
        callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
    }

}
