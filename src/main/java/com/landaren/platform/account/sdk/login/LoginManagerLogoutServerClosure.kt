/*
 * Handles the logout reply. On success, it clears the stored account only when deleteAccount is
 * set, reports a finished logout and tells the listener. On every failure, it tells the listener
 * first and then reports a failed logout.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils

/**
 * 处理退出登录接口的返回结果
 */
internal class LoginManagerLogoutServerClosure(
    private val deleteAccount: Boolean,
    private val mid: String,
    private val loginType: Int,
    private val callback: ILogoutCallback?
) : (CommonResponse<Any>) -> Unit {

    override fun invoke(it: CommonResponse<Any>) {
        if (it.isSuccess) {
            // With deleteAccount false, the account stays stored even though logout succeeded.
            if (deleteAccount) {
                PorteAccountManager.clearAccount(mid, loginType)
            }
            PorteReportUtils.reportLogoutFinishSucceed()
            callback?.onSuccess()
        } else if (it.isTokenInvalid) {
            // An invalid token still counts as a failure, and unlike the login paths, the account
            // is not cleared here.
            callback?.onFailed(
                it.retCode ?: -100,
                it.message ?: "登录态失效，请重新登录"
            )
            PorteReportUtils.reportLogoutFinishFailed()
        } else {
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
            PorteReportUtils.reportLogoutFinishFailed()
        }
    }
}
