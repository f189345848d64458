/*
 * Handles the reply to an sToken refresh for the account stuid. On success or an invalid-token
 * reply, it clears that stored account. Only on success does it go on to afterSTokenLogin with the
 * new data.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.GetTokenByOldTokenEntity
import com.landaren.platform.account.sdk.network.CommonResponse

/**
 * 刷新sToken完成后的操作
 */
internal class LoginManagerLoginBySTokenClosure(
    private val stuid: String,
    private val loginType: Int?,
    private val accountType: Int?,
    private val callback: ILoginCallback?
) : (CommonResponse<GetTokenByOldTokenEntity>) -> Unit {

    override fun invoke(it: CommonResponse<GetTokenByOldTokenEntity>) {
        if (it.isSuccess) {
            // A null loginType falls back to the unknown type, so the account is cleared under
            // that type.
            PorteAccountManager.clearAccount(stuid, loginType ?: LoginType.UN_KNOWN.type)
            LoginManager.afterSTokenLogin(loginType, accountType, it.data, callback)
        } else if (it.isTokenInvalid) {
            PorteAccountManager.clearAccount(stuid, loginType ?: LoginType.UN_KNOWN.type)
            callback?.onFailed(
                it.retCode ?: -100,
                it.message ?: "登录态失效，请重新登录"
            )
        } else {
            // Any other failure keeps the stored account, and a missing code or message defaults
            // to -20010 or the network message.
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }

}
