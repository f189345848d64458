/*
 * Fetches the app config shown for an authorized login and creates the ticket for it.
 * getAuthLoginConfig calls the CDN base URL with the authorize key and reports code, message, app
 * id, display name and icon URL through one lambda. createAuthTicket needs an application context
 * and a logged account, then posts package name, signature and key with the account cookie. Both
 * sign their parameter map with RequestUtils.createSign, run through dispatchDefault and subscribe
 * with progressSubscribe under the VERIFY stage.
 */
package com.landaren.platform.account.sdk.login.auth

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.GameAuthInfo
import com.landaren.platform.account.sdk.callback.IActionTicketCallback
import com.landaren.platform.account.sdk.login.LoginApiService
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.utils.PorteLogUtils

object AuthCalled {

    /**
     * 获取授权登录的配置信息
     * @param authKey
     * @param resultAction errorCode,errorMsg,appId,appDisplayName,logoUrl
     */
    fun getAuthLoginConfig(
        authKey: String,
        resultAction: (Int?, String?, String?, String?, String?) -> Unit
    ) {
        // If no service can be built, the lambda gets -1 and the network message at once and no
        // request is made; the return passes on the lambda's Unit.
        val service =
            HttpUtils.create(LoginApiService::class.java, PorteInfo.cdnBaseUrl)
                ?: return resultAction(
                    -1,
                    "网络异常，请检查网络环境后再试",
                    null,
                    null,
                    null
                )

        // The sign is computed over this map, but only the key itself goes into the request; the
        // map is not sent as a body.
        val map = hashMapOf(
            "authorize_key" to authKey
        )
        service.getAuthLoginConfig(sign = RequestUtils.createSign(map), key = authKey)
            .dispatchDefault()
            .progressSubscribe(
                stage = RequestStage.VERIFY.value,
                onNext = {
                    if (it.isSuccess) {
                        // Success is reported as code 0 with an empty message, and each app field
                        // can still be null when data is null.
                        resultAction(0, "", it.data?.appId, it.data?.appDisplayName, it.data?.appIcon)
                    } else {
                        resultAction(
                            -1,
                            it.message,
                            null,
                            null,
                            null
                        )
                        PorteLogUtils.reportWarning("getAuthLoginConfig failed! code:${it.retCode} msg:${it.message}")
                    }
                },
                onError = {
                    resultAction(
                        -1,
                        "网络异常，请检查网络环境后再试",
                        null,
                        null,
                        null
                    )
                    PorteLogUtils.reportWarning(it.message)
                }
            )
    }

    /**
     * 授权登录，创建授权（actionTicket）
     *
     * @param authInfo 授权信息
     * @param callback 创建授权回调
     */
    fun createAuthTicket(authInfo: GameAuthInfo, callback: IActionTicketCallback?) {
        // This is checked first, so without a context nothing else runs and the failure message is
        // empty.
        if (PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
            return
        }

        val account = PorteAccountManager.getLoggedAccount()

        if (account == null) {
            callback?.onFailed(-20002, "登录态失效，请重新登录")
            return
        }

        // Without a service this fails with -20018 and an empty message, as LoginManager does.
        val service =
            HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl) ?: run {
                callback?.onFailed(-20018, "")
                return
            }

        // The session travels only in this cookie, built from the logged account's token and mid,
        // not in the signed map.
        val cookie = "stoken=${account.tokenStr};mid=${account.mid}"

        // The same three fields are signed and sent as the body, so sign and body must both come
        // from this one map.
        val map = hashMapOf(
            "package_name" to authInfo.packageName,
            "signature" to authInfo.signature,
            "authorize_key" to authInfo.authKey
        )

        service.createAuthTicket(
            sign = RequestUtils.createSign(map),
            cookie = cookie,
            body = RequestUtils.createBody(map)
        ).dispatchDefault()
            .progressSubscribe(
                stage = RequestStage.VERIFY.value,
                onNext = {
                    if (it.isSuccess) {
                        // A success without a ticket still calls onSuccess, passing an empty
                        // string.
                        val ticket = it.data?.ticket
                        callback?.onSuccess(ticket ?: "")
                    } else if (it.isTokenInvalid()) {
                        // An invalid token clears the logged account before onFailed, which falls
                        // back to -100 and the re-login message when the response lacks them.
                        PorteAccountManager.clearLoggedAccount()
                        callback?.onFailed(
                            it.retCode ?: -100,
                            it.message ?: "登录态失效，请重新登录"
                        )
                    } else {
                        // Other server failures fall back to -20010 and the network message, while
                        // transport errors take their code from CommonResponse.clientNetErrCode.
                        callback?.onFailed(
                            it.retCode ?: -20010,
                            it.message ?: "网络异常，请检查网络环境后再试"
                        )
                    }
                },
                onError = {
                    PorteLogUtils.reportWarning(it.message)
                    callback?.onFailed(
                        CommonResponse.clientNetErrCode(it),
                        "网络异常，请检查网络环境后再试"
                    )
                }
            )
    }
}
