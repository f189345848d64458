/*
 * Handles a thrown cross-login link error by reporting it locally, then failing the callback.
 */
package com.landaren.platform.account.sdk.login

import android.os.Handler
import android.os.Looper
import com.landaren.platform.account.sdk.callback.ICrossLoginCallback
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 生成免登录链接接口错误响应处理
 */
internal class LoginManagerCreateCrossTokenClosure2(
    private val callback: ICrossLoginCallback
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        LoginManager.localNetworkErrorReport(
            "createCrossToken",
            throwable.stackTraceToString()
        )
        // 回调切到主线程
        Handler(Looper.getMainLooper()).post {
            callback.onFailed(CommonResponse.clientNetErrCode(throwable), "网络异常，请检查网络环境后再试")
        }
    }
}
