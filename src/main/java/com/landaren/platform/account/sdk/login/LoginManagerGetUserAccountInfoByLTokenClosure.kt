/*
 * Maps the reply to an account-info request made with an ltoken onto a bare success or failure.
 * The payload is discarded, and a failure passes on the server code and message, or -20010 and a
 * generic text.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerGetUserAccountInfoByLTokenClosure(
    private val callback: ICommonCallback?
) : (CommonResponse<Any>) -> Unit {

    override fun invoke(response: CommonResponse<Any>) {
        if (response.isSuccess()) {
            callback?.onSuccess()
        } else {
            callback?.onFailed(
                response.retCode ?: -20010,
                response.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
