/*
 * Runs the in-app real-name flow: get an action ticket if none is given, RSA-encrypt the name and
 * identity, post them signed, then merge the returned token and user info into the current account
 * and save it. Tracking events mark the start and the outcome, and the callback gets either
 * success or a code and message. The web flow only records a start event and hands off to
 * RealNameWebHelper.
 */
package com.landaren.platform.account.sdk.login.realname

import android.app.Activity
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.account.sdk.utils.RSAUtils

object RealNameManager {

    /**
     * 用于前端手动添加实名信息
     */
    fun realName(name: String, identity: String, callback: ICommonCallback?, actionTicket: String? = null) {
        RealNameTracking.realNameStart()

        // A null or empty ticket first requests an add_realname action ticket; its action_ticket
        // field, read with optString, then feeds the same request path.
        if (actionTicket.isNullOrEmpty()) {
            LoginManager.actionTicket("add_realname", null, {
                val ticket = it.optString("action_ticket")
                requestAddRealName(ticket, name, identity, callback)
            }, { retCode, message ->
                RealNameTracking.realNameFailed()
                callback?.onFailed(retCode, message)
            })
        } else {
            requestAddRealName(actionTicket, name, identity, callback)
        }
    }

    private fun requestAddRealName(
        actionTicket: String, name: String, identity: String, callback: ICommonCallback?
    ) {
        val service =
            HttpUtils.create(RealNameApiService::class.java, PorteInfo.loginBaseUrl) ?: return

        val encryptName = RSAUtils.encryptByPublicKey(name)
        val encryptIdentity = RSAUtils.encryptByPublicKey(identity)

        // One map feeds both the DS signature and the request body, so they describe the same
        // content; the name and identity are sent only in encrypted form.
        val body = hashMapOf("action_ticket" to actionTicket, "identity_card" to encryptIdentity, "realname" to encryptName)

        service
            .addRealName(sign = RequestUtils.createSign(body), body = RequestUtils.createBody(body))
            .dispatchDefault()
            .progressSubscribe(RequestStage.VERIFY.value, {
                if (it.isSuccess) {
                    val account = PorteAccountManager.getCurrentAccount()
                    // The response is applied only if its user mid matches the current account's
                    // mid. A missing account or a mismatched mid reports code -20003 with an empty
                    // message and logs both mids.
                    if (account != null && account.mid == it.data?.userInfoEntity?.mid) {
                        account.update(it.data?.needRealPerson, it.data?.loginTicket, it.data?.tokenEntity, it.data?.userInfoEntity)

                        PorteAccountManager.saveAccount(account)

                        RealNameTracking.realNameSucceed()
                        callback?.onSuccess()
                    } else {
                        callback?.onFailed(-20003, "")

                        val msg =
                            "internal error in add_real_name, mid:[${account?.mid}]-[${it.data?.userInfoEntity?.mid}]"
                        PorteLogUtils.reportWarning(msg)
                    }
                } else {
                    RealNameTracking.realNameFailed()
                    // Server failures pass through retCode and message, falling back to -20010 and
                    // the network-error text when either is null.
                    callback?.onFailed(it.retCode ?: -20010, it.message ?: "网络异常，请检查网络环境后再试")
                }
            }, {
                // Transport errors are mapped through CommonResponse.clientNetErrCode and always
                // show the network-error text.
                PorteLogUtils.reportWarning(it.message)

                RealNameTracking.realNameFailed()
                callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
            })
    }

    /**
     * 用于Web实名
     */
    fun rebindRealName(activity: Activity, callback: ICommonCallback?, actionTicket: String? = null) {
        RealNameTracking.rebindRealNameStart()

        RealNameWebHelper.openWeb(activity, callback, actionTicket)
    }
}
