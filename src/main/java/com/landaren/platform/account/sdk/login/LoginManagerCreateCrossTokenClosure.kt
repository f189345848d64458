/*
 * Forwards the cross-login link result to the callback. Success passes the returned URL, and any
 * other response calls onFailed.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICrossLoginCallback
import com.landaren.platform.account.sdk.entity.CrossLoginTokenEntity
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 生成免登录链接接口响应处理
 */
internal class LoginManagerCreateCrossTokenClosure(
    private val callback: ICrossLoginCallback
) : (CommonResponse<CrossLoginTokenEntity>) -> Unit {
    override fun invoke(response: CommonResponse<CrossLoginTokenEntity>) {
        when {
            response.isSuccess -> {
                // The URL is null when the response carries no data, and it is still passed to
                // onSuccess.
                val url = response.data?.url
                callback.onSuccess(url)
            }

            else -> {
                // A null retCode or message falls back to -20010 and the generic network-error
                // text.
                callback.onFailed(
                    response.retCode ?: -20010,
                    response.message ?: "网络异常，请检查网络环境后再试"
                )
            }
        }
    }
}
