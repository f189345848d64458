/*
 * Handles an exception thrown by the SMS captcha login request. The stack trace is logged locally,
 * the callback fails with a client network code and the generic network message, and the failed
 * login is reported under the SMS login type.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils

internal class LoginManagerLoginByMobileCaptchaClosure2(
    private val callback: ILoginCallback?
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport(
            "loginByMobileCaptcha",
            it.stackTraceToString()
        )
        callback?.onFailed(
            CommonResponse.clientNetErrCode(it),
            "网络异常，请检查网络环境后再试"
        )
        PorteReportUtils.reportLoginFinishFailed(
            LoginType.SMS_LOGIN.type
        )
    }
}
