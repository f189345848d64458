/*
 * Completes an SMS captcha login from the raw Retrofit response. A successful body goes straight
 * to LoginManager.afterLogin. Otherwise, LoginManager.processRisk receives the response along with
 * success, failure and cancel lambdas it may call later. Only when processRisk returns false does
 * this class fail the callback itself and report the failed login.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import retrofit2.Response

internal class LoginManagerLoginByMobileCaptchaClosure(
    private val activity: Activity,
    private val callback: ILoginCallback?,
    private val mobile: String
) : (Response<CommonResponse<LoginEntity?>>) -> Unit {
    override fun invoke(it: Response<CommonResponse<LoginEntity?>>) {
        if (it.body()?.isSuccess == true) {
            LoginManager.afterLogin(
                activity,
                LoginType.SMS_LOGIN,
                it.body()?.data,
                callback
            )
        } else {
            // If the risk flow passes, it yields a new entity, which is finished through
            // afterLogin just like a direct success.
            val riskProcessResult = LoginManager.processRisk(
                activity,
                LoginType.SMS_LOGIN.type,
                mobile,
                it,
                { newEntity: LoginEntity ->
                    LoginManager.afterLogin(
                        activity,
                        LoginType.SMS_LOGIN,
                        newEntity,
                        callback
                    )
                },
                { code: Int, msg: String? ->
                    callback?.onFailed(code, msg)
                },
                { code: Int ->
                    callback?.onCancel(code)
                }
            )
            // 风控客户端已处理则不向业务方回调结果
            if (riskProcessResult) {
                return
            }
            // Fields missing from the body fall back to the HTTP response. For example, a 500 with
            // no body fails with code 500 and the generic network message.
            callback?.onFailed(
                it.body()?.retCode ?: it.code(),
                it.body()?.message ?: "网络异常，请检查网络环境后再试"
            )
            PorteReportUtils.reportLoginFinishFailed(LoginType.SMS_LOGIN.type)
        }
    }
}
