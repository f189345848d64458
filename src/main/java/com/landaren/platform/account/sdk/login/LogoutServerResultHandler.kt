/*
 * Handles the server's reply to a logout request. Only a successful reply clears the local
 * account, and only when deleteAccount is set. Each branch notifies the optional callback and
 * reports logout success or failure.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils

internal class LogoutServerResultHandler(
    private val deleteAccount: Boolean,
    private val mid: String,
    private val loginType: Int,
    private val callback: ILogoutCallback?,
) : (CommonResponse<Any>) -> Unit {

    override fun invoke(it: CommonResponse<Any>) {
        if (it.isSuccess()) {
            if (deleteAccount) {
                // The stored account is cleared only after the server confirms the logout, so a
                // failed logout leaves it in place.
                PorteAccountManager.clearAccount(mid, loginType, true)
            }
            PorteReportUtils.reportLogoutFinishSucceed()
            callback?.onSuccess()
        } else if (it.isTokenInvalid()) {
            // An invalid token keeps the server's code when present and falls back to -100.
            callback?.onFailed((it.retCode ?: -100), it.message ?: "登录态失效，请重新登录")
            PorteReportUtils.reportLogoutFinishFailed()
        } else {
            callback?.onFailed(it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试")
            PorteReportUtils.reportLogoutFinishFailed()
        }
    }
}
