/*
 * Turns the result of a game-token login into the caller's callback outcome. On success, the
 * stored account is cleared before LoginManager.afterGameTokenLogin finishes the login with the
 * returned data. An invalid token also clears the account, but then fails the callback. Any other
 * failure fails the callback without touching stored account data.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.GetTokenByOldTokenEntity
import com.landaren.platform.account.sdk.network.CommonResponse

internal class LoginManagerLoginByGameTokenClosure(
    private val accountId: Int,
    private val loginType: Int?,
    private val activity: Activity?,
    private val accountType: Int?,
    private val nickName: String?,
    private val callback: ILoginCallback?
) : (CommonResponse<GetTokenByOldTokenEntity?>) -> Unit {
    override fun invoke(it: CommonResponse<GetTokenByOldTokenEntity?>) {
        if (it.isSuccess) {
            // The account id is passed as text. A null login type falls back to the unknown type's
            // code, so clearing still runs.
            PorteAccountManager.clearAccount(
                accountId.toString(),
                loginType ?: LoginType.UN_KNOWN.type
            )
            LoginManager.afterGameTokenLogin(
                activity,
                loginType,
                accountType,
                nickName,
                it.data,
                callback
            )

        } else {
            if (it.isTokenInvalid) {
                PorteAccountManager.clearAccount(
                    accountId.toString(),
                    loginType ?: LoginType.UN_KNOWN.type
                )
                callback?.onFailed(it.retCode ?: -100, it.message ?: "登录态失效，请重新登录")
            } else {
                callback?.onFailed(it.retCode ?: -20010, it.message ?: "网络异常，请检查网络环境后再试")
            }
        }
    }
}
