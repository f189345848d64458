/*
 * Handles the server reply to TapTap verification. A successful body with data completes login
 * through LoginManager.afterLogin, and a successful body without data fails with the
 * response-error code. On any other reply, LoginManager.processRisk gets the first chance to
 * handle it and may later complete, fail or cancel through the same callback. Only when
 * processRisk returns false does the closure check for the not-bound code, which starts phone
 * binding with the same access token; every other reply is reported as a failure.
 */
package com.landaren.platform.account.sdk.login.tap

import android.app.Activity

import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.login.tap.web.TapLoginReport
import com.landaren.platform.account.sdk.network.CommonResponse

import retrofit2.Response

internal class PorteTapLoginManagerTapVerifyClosure(
    private val callback: ILoginCallback,
    private val activity: Activity,
    private val accessToken: String
) : (Response<CommonResponse<LoginEntity>>) -> Unit {
    override fun invoke(result: Response<CommonResponse<LoginEntity>>) {
        // A missing body counts as unsuccessful, so it falls through to the risk and error
        // handling below.
        val success = result.body()?.isSuccess() == true
        val defaultMessage = "网络异常，请检查网络环境后再试"
        if (success) {
            val entity = result.body()?.data
            if (entity == null) {
                callback.onFailed(PorteTapLoginErrorCode.TAP_LOGIN_RESPONSE_ERROR, defaultMessage)
            } else {
                LoginManager.afterLogin(
                    activity = activity,
                    loginType = LoginType.TAP_LOGIN,
                    entity = entity,
                    callback = callback,
                    nickName = PorteTapLoginManager.nickName
                )
            }
        } else if (!LoginManager.processRisk(
                activity = activity,
                loginType = LoginType.TAP_LOGIN.type,
                loginName = "",
                response = result,
                passedAction = { newEntity ->
                    LoginManager.afterLogin(
                        activity = activity,
                        loginType = LoginType.TAP_LOGIN,
                        entity = newEntity,
                        callback = callback,
                        nickName = PorteTapLoginManager.nickName
                    )
                },
                failedAction = { code, msg -> callback.onFailed(code, msg) },
                cancelAction = { code -> callback.onCancel(code) }
            )
        ) {
            // A not-bound retCode starts phone binding instead of failing, and the return skips
            // the failure report.
            val isBindPhone = result.body()?.retCode == PorteTapLoginManager.TAP_NOT_BIND_CODE
            if (isBindPhone) {
                PorteTapLoginManager.bindPhone(activity, accessToken, callback)
                return
            }
            TapLoginReport.reportTapLoginFailed()
            // Prefers the server retCode and falls back to the HTTP status. For example, a 500
            // reply with no body fails with code 500 and the default message.
            val errorCode = result.body()?.retCode ?: result.code()
            callback.onFailed(errorCode, result.body()?.message ?: defaultMessage)
        }
    }
}
