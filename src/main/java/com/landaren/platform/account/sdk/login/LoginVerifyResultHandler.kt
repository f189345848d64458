/*
 * Interprets the server's reply to a login verify for an account and reports the outcome through
 * the optional ILoginCallback. An invalid session clears the account through PorteAccountManager,
 * while other failures forward the server's code and message. On success the account takes the
 * returned token and user info, then either enters the real-name step, which is reported under the
 * "verify" event, or is saved and returned.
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

internal class LoginVerifyResultHandler(
    private val account: Account,
    private val callback: ILoginCallback?,
    private val activity: Activity,
) : (CommonResponse<LoginVerifyEntity>) -> Unit {

    override fun invoke(it: CommonResponse<LoginVerifyEntity>) {
        if (!it.isSuccess()) {
            // token 失效时清除账号，用户退出登录
            if (it.isTokenInvalid() || it.retCode == -3001) {
                PorteAccountManager.clearAccount(account.mid, account.loginType, true)
                callback?.onFailed(-100, "登录态失效，请重新登录")
            } else {
                // A null retCode falls back to -20010 and a null message to the network text.
                callback?.onFailed(it.retCode ?: -20010, it.message
                    ?: "网络异常，请检查网络环境后再试")
            }
        } else {
            if (it.data?.userInfoEntity == null) {
                // 没有返回用户信息时直接当做成功处理。
                PorteAccountManager.saveAccount(account)
                callback?.onSuccess(account)
                return
            }
            // The update comes first so the account set as current below holds the new token and
            // user info.
            account.update(
                it.data?.needRealPerson,
                newToken = it.data?.newToken,
                userInfo = it.data?.userInfoEntity
            )
            val realNameInfo = it.data?.realNameInfoEntity
            if (realNameInfo?.required == true) {
                // 需要实名认证
                PorteAccountManager.setCurrentAccount(account, false)
                if (PorteCustomUIHelper.isLoginRealNameEnable()) {
                    LoginManager.loginRealName(activity,
                        null,
                        realNameInfo.actionType,
                        realNameInfo.actionTicket,
                        callback,
                        LoginVerifyRealNameAction(callback))
                } else {
                    // For example "add_realname" maps to -20023, and any other or null action type
                    // maps to -20000; the action ticket is passed as the message.
                    val errCode = when (realNameInfo.actionType) {
                        "add_realname" -> -20023
                        "update_realname" -> -20024
                        else -> -20000
                    }
                    callback?.onFailed(errCode, realNameInfo.actionTicket ?: "")
                }
                PorteH5logUtils.report(
                    "login",
                    "verify",
                    hashMapOf("msg" to "need realname", "action_type" to realNameInfo.actionType)
                )
            } else {
                PorteAccountManager.saveAccount(account)
                callback?.onSuccess(account)
            }
        }
    }
}
