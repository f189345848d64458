/*
 * Fetches the logged-in account's real-name info and hands the result to an
 * IGetRealnameInfoCallback. It first checks for an application context and a logged account,
 * builds the service through HttpUtils, then sends a signed request that carries the account's
 * stoken and mid as a cookie. Responses split three ways: success, an invalid token (which clears
 * the logged account), and other failures. Transport errors are logged as warnings and reported
 * with a client network error code.
 */
package com.landaren.platform.account.sdk.login.realperson

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.simpleSubscribe
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal object RealPersonManager {

    // request code
    val CAMERA_REQUEST_CODE = 205

    fun getUserRealnameInfo(callback: IGetRealnameInfoCallback?) {
        if (PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
            return
        }

        val login = PorteAccountManager.getLoggedAccount()
        if (login == null) {
            callback?.onFailed(-20002, "登录态失效，请重新登录")
            return
        }

        val service = HttpUtils.create(
                RealPersonApiService::class.java,
                PorteInfo.loginBaseUrl
        ) ?: return

        val cookie = "stoken=${login.tokenStr};mid=${login.mid}"
        // The parameter map is empty, so the DS signature is computed over no parameters.
        val params = HashMap<String, Any>()
        service.getUserRealnameInfo(ds = RequestUtils.createSign(params), cookie = cookie).dispatchDefault().simpleSubscribe(
                {
                    if (it.isSuccess()) {
                        callback?.onSuccess(it.data)
                    } else if (it.isTokenInvalid()) {
                        PorteAccountManager.clearLoggedAccount()
                        callback?.onFailed(it.retCode ?: -100, it.message ?: "登录态失效，请重新登录")
                    } else {
                        callback?.onFailed(it.retCode
                                ?: -20010, it.message
                                ?: "网络异常，请检查网络环境后再试")
                    }
                },
                {
                    PorteLogUtils.reportWarning(it.message)
                    callback?.onFailed(CommonResponse.clientNetErrCode(it), "网络异常，请检查网络环境后再试")
                }
        )
    }

}
