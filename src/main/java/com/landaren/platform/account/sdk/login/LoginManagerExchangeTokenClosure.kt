/*
 * Forwards the token-exchange result. On success, the data is converted with toAccount and given
 * to onSuccess; other responses call onFailed.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.entity.TokenExchangeEntity
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 交换Token接口响应处理
 */
internal class LoginManagerExchangeTokenClosure(
    private val callback: IExchangeTokenCallback?
) : (CommonResponse<TokenExchangeEntity>) -> Unit {
    override fun invoke(response: CommonResponse<TokenExchangeEntity>) {
        when {
            response.isSuccess -> {
                // 交换成功，转换为账号信息
                val account = response.data?.toAccount()
                callback?.onSuccess(account)
            }

            else -> {
                // 交换失败
                callback?.onFailed(
                    response.retCode ?: -20010,
                    response.message ?: "网络异常，请检查网络环境后再试"
                )
            }
        }
    }

}
