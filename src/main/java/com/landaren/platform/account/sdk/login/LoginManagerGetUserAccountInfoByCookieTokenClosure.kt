/*
 * Maps the reply to an account-info request made with a cookie token onto a bare success or
 * failure. The response data is ignored, and a failure carries the server code and message, or
 * -20010 and a generic network text.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerGetUserAccountInfoByCookieTokenClosure(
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
