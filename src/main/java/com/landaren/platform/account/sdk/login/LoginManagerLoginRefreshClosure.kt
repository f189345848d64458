/*
 * Handles the login refresh reply. On success, it updates and saves the current account only when
 * the returned mid matches that account's mid, and then hands it to the listener. A mismatch
 * raises an alarm and fails with -20003, and a failed reply passes its code and message on.
 */
package com.landaren.platform.account.sdk.login

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.entity.LoginVerifyEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

/**
 * 处理登录刷新接口的返回结果
 */
internal class LoginManagerLoginRefreshClosure(
    private val callback: ILoginCallback?
) : (CommonResponse<LoginVerifyEntity>) -> Unit {

    @Suppress("CascadeIf")
    override fun invoke(it: CommonResponse<LoginVerifyEntity>) {
        if (it.isSuccess) {
            // 刷新成功
            val mid = it.data?.userInfoEntity?.mid
            val account = PorteAccountManager.getCurrentAccount()
            val curMid = account?.mid
            // Both mids must be non-empty and equal: a returned "a1" with a current "a1" updates,
            // while a returned "a1" with no current account gives -20003.
            if (!mid.isNullOrEmpty() && !curMid.isNullOrEmpty() && mid == curMid) {
                // The !! calls rest on this branch: account is non-null because curMid came from
                // it, and data is non-null because mid came from it.
                account!!.update(
                    needRealPerson = it.data!!.needRealPerson,
                    userInfoEntity = it.data!!.userInfoEntity
                )
                PorteAccountManager.saveAccount(account)
                callback?.onSuccess(account)
            } else {
                PorteH5logUtils.alarm("porte", "login_refresh", -1, "internal error, mid[$mid]-[$curMid]")
                callback?.onFailed(
                    -20003,
                    ""
                )
            }
        } else {
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }

}
