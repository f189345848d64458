/*
 * Failure handler for the login captcha request: it logs the thrown error with its stack trace and
 * gives the caller a client network error code and a fixed message.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerSendLoginCaptchaClosure2(private val callback: ISendCaptchaCallback?) :
    Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        LoginManager.localNetworkErrorReport("sendLoginCaptcha", it.stackTraceToString())
        callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
    }
}
