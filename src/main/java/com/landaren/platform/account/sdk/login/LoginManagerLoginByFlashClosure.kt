/*
 * Handles the HTTP response to the one-key login request. It first stops the network progress
 * listener, then hands a successful body to LoginManager.afterLogin as ONEKEY_LOGIN. Otherwise
 * LoginManager.processRisk inspects the raw response. When processRisk returns true, the outcome
 * comes only through its success, failure and cancel lambdas. When it returns false, this closure
 * reports the failure to the callback and to PorteReportUtils.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.OneKeyLoginErrCode
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.report.PorteReportUtils
import retrofit2.Response

internal class LoginManagerLoginByFlashClosure(
    private val activity: Activity,
    private val callback: ILoginCallback?
) : (Response<CommonResponse<LoginEntity>>) -> Unit {

    override fun invoke(baseRsp: Response<CommonResponse<LoginEntity>>) {
        NetworkProgress.listener?.onNetworkStop()

        val loginRsp = baseRsp.body()
        // Retrofit gives a null body for a non-2xx reply, and null == true is false, so such
        // replies also reach the risk check, with loginRsp null.
        if (loginRsp?.isSuccess() == true) {
            LoginManager.afterLogin(
                activity,
                LoginType.ONEKEY_LOGIN,
                loginRsp.data,
                callback,
            )
        } else {
            // 返回风控结果，返回true，代表命中，不继续往下走
            if (LoginManager.processRisk(activity, LoginType.ONEKEY_LOGIN.type, "", baseRsp,
                    { afterLoginRspEntity ->
                        // 登录成功
                        LoginManager.afterLogin(
                            activity,
                            LoginType.ONEKEY_LOGIN,
                            afterLoginRspEntity,
                            callback,
                        )
                    },
                    { errorCode, errorMessage ->
                        // 风控处理失败回调，走登录失败
                        callback?.onFailed(errorCode, errorMessage)
                    },
                    {
                        callback?.onCancel(it)
                    }
                )
            ) {
                // Returning here keeps the failure report below from also reaching the callback
                // after the risk flow has taken over.
                return
            }

            // 登录失败
            callback?.onFailed(
                loginRsp?.retCode ?: baseRsp.code(),
                loginRsp?.message ?: "网络异常，请检查网络环境后再试"
            )
            // The callback gets the body's retCode, or the HTTP status when that is absent. The
            // report always sends the PASSPORT code, with the raw retCode and message printing as
            // null when missing.
            PorteReportUtils.reportOneKeyLoginError(
                OneKeyLoginErrCode.PASSPORT.code,
                "${loginRsp?.retCode} ${loginRsp?.message}"
            )
        }
    }
}
