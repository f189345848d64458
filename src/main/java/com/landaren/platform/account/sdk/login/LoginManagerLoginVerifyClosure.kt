/*
 * Handles the loginVerify reply for a given account. On success, it refreshes the account's
 * fields. If no real-name check is required, it saves the account and finishes login. Otherwise,
 * it makes the account current without saving and then either fails with a code or starts the
 * real-name flow. Invalid-token replies clear the account, and other failures only reach the
 * listener.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.entity.LoginVerifyEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

/**
 * 处理loginVerify接口的返回结果
 */
internal class LoginManagerLoginVerifyClosure(
    private val account: Account,
    private val activity: Activity?,
    private val callback: ILoginCallback?
) : (CommonResponse<LoginVerifyEntity>) -> Unit {

    @Suppress("CascadeIf")
    override fun invoke(it: CommonResponse<LoginVerifyEntity>) {
        if (it.isSuccess) {
            // 刷新成功
            account.update(
                needRealPerson = it.data?.needRealPerson,
                userInfoEntity = it.data?.userInfoEntity
            )
            val realNameInfo = it.data?.realNameInfoEntity
            if (realNameInfo != null && realNameInfo.required) {
                // The account becomes current, with false as the second argument, before the
                // real-name step, and saveAccount is not called on this path.
                PorteAccountManager.setCurrentAccount(account, false)
                if (!PorteCustomUIHelper.isLoginRealNameEnable) {
                    // With real-name UI disabled, the action type maps to an error code, e.g.
                    // update_realname gives -20024 and an unknown type gives -20000, and the
                    // action ticket is sent as the message.
                    val errCode = when (realNameInfo.actionType) {
                        "add_realname" -> -20023
                        "update_realname" -> -20024
                        else -> -20000
                    }
                    callback?.onFailed(errCode, realNameInfo.actionTicket ?: "")
                } else {
                    LoginManager.loginRealName(
                        activity,
                        null,
                        realNameInfo.actionType,
                        realNameInfo.actionTicket,
                        callback
                    ) {
                        // On real-name success, the listener gets whatever account is current at
                        // that moment, read again rather than taken from this object.
                        callback?.onSuccess(PorteAccountManager.getCurrentAccount())
                    }
                }
                // The report is sent on both real-name branches, right after the failure callback
                // or the flow has been started.
                PorteH5logUtils.report(
                    "login",
                    "verify",
                    hashMapOf(
                        "msg" to "need realname",
                        "action_type" to realNameInfo.actionType
                    )
                )
            } else {
                PorteAccountManager.saveAccount(account)
                callback?.onSuccess(account)
            }
        } else if (it.isTokenInvalid) {
            // An invalid token removes the stored account under its own mid and login type before
            // the listener is told.
            PorteAccountManager.clearAccount(account.mid, account.loginType)
            callback?.onFailed(
                it.retCode ?: -100,
                it.message ?: "登录态失效，请重新登录"
            )
        } else {
            callback?.onFailed(
                it.retCode ?: -20010,
                it.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }

}
