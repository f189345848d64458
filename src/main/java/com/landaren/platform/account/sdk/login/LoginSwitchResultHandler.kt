/*
 * Interprets the server's reply to a login check for an account being switched to, and reports the
 * outcome through the optional ILoginCallback. Invalid-session replies clear the account's web
 * tokens and its stored row. Other failures pass the server's code and message on. On success the
 * account takes the returned token and user info, then either enters the real-name step or is
 * saved and handed back. Instances are passed around as plain function values.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteTokenManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.db.AccountDao
import com.landaren.platform.account.sdk.entity.LoginVerifyEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils

internal class LoginSwitchResultHandler(
    val account: Account,
    val callback: ILoginCallback?,
    val activity: Activity,
) : (CommonResponse<LoginVerifyEntity>) -> Unit {

    override fun invoke(it: CommonResponse<LoginVerifyEntity>) {
        if (!it.isSuccess()) {
            // Code -3001 is treated like an invalid token, and the caller always gets -100 with a
            // fixed message rather than the server's text.
            if (it.isTokenInvalid() || it.retCode == -3001) {
                // 登录态失效，清除 token 并删除本地账号。
                PorteTokenManager.clearWebTokens(account.mid ?: "")
                // The stored row is keyed by mid plus login type, so only this login type's entry
                // for the mid is removed, and nothing is deleted when mid is null or empty.
                if (!account.mid.isNullOrEmpty()) {
                    account.mid?.let {
                        AccountDao.delete(it, account.loginType)
                    }
                }
                callback?.onFailed(-100, "登录态失效，请重新登录")
            } else if (it.retCode == -3283) {
                // 登录态失效，清除 token 并删除本地账号。
                PorteTokenManager.clearWebTokens(account.mid ?: "")
                if (!account.mid.isNullOrEmpty()) {
                    account.mid?.let {
                        AccountDao.delete(it, account.loginType)
                    }
                }
                // Unlike the branch above, -3283 keeps the server's message and falls back to the
                // fixed text only when it is null; the code is still -100.
                callback?.onFailed(-100, it.message ?: "登录态失效，请重新登录")
            } else {
                // A missing retCode becomes -20010, so a reply with no code and no message gives
                // onFailed(-20010, network text).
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
            // The account is updated before the real-name check, so the account made current below
            // already carries the new token and user info.
            account.update(
                it.data?.needRealPerson,
                newToken = it.data?.newToken,
                userInfo = it.data?.userInfoEntity
            )
            val realNameInfo = it.data?.realNameInfoEntity
            if (realNameInfo?.required == true) {
                // The account becomes current here but saveAccount is not called on this path; it
                // is saved only when no real-name step is required.
                PorteAccountManager.setCurrentAccount(account, false)
                if (PorteCustomUIHelper.isLoginRealNameEnable()) {
                    // The callback is handed to the real-name flow together with a
                    // LoginSwitchRealNameAction wrapping it, so this handler reports nothing
                    // further itself.
                    LoginManager.loginRealName(activity,
                        null,
                        realNameInfo.actionType,
                        realNameInfo.actionTicket,
                        callback,
                        LoginSwitchRealNameAction(callback))
                } else {
                    // For example "update_realname" gives -20024, while a null or unknown action
                    // type gives -20000; the action ticket is sent in place of a message.
                    val errCode = when (realNameInfo.actionType) {
                        "add_realname" -> -20023
                        "update_realname" -> -20024
                        else -> -20000
                    }
                    callback?.onFailed(errCode, realNameInfo.actionTicket ?: "")
                }
                // The report is sent in both real-name branches, after the flow is started or the
                // failure is delivered.
                PorteH5logUtils.report(
                    "login",
                    "mys_account_list_verify",
                    hashMapOf("msg" to "need realname", "action_type" to realNameInfo.actionType)
                )
            } else {
                PorteAccountManager.saveAccount(account)
                callback?.onSuccess(account)
            }
        }
    }
}
