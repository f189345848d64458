/*
 * Handles a thrown error from the password login request: it logs the stack trace locally, gives
 * the listener a client network error code with a fixed message, and then reports that the
 * password login finished with a failure.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils

/**
 * 密码登录请求网络异常
 */
internal class LoginManagerLoginByPasswordClosure2(private val callback: ILoginCallback?) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport("loginByPassword", it.stackTraceToString())
        callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
        PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
    }

}
