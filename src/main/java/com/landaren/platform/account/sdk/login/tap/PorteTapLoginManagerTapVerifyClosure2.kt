/*
 * Handles a Throwable from the TapTap verification step by reporting a failed TapTap login,
 * logging the error message and failing the callback.
 */
package com.landaren.platform.account.sdk.login.tap

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.login.tap.web.TapLoginReport
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal class PorteTapLoginManagerTapVerifyClosure2(
    private val callback: ILoginCallback
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        TapLoginReport.reportTapLoginFailed()
        PorteLogUtils.reportWarning(error.message)
        // Only the code depends on the throwable; the message is always the fixed network-error
        // text.
        val code = CommonResponse.clientNetErrCode(error)
        callback.onFailed(code, "网络异常，请检查网络环境后再试")
    }
}
