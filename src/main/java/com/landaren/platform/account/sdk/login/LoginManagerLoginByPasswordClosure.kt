/*
 * Completes a password login from the raw Retrofit response. When the body asks for an Aigis
 * check, the x-rpc-aigis header is passed to JiyanUtils.checkAigis, and a passed check retries
 * LoginManager.loginByPassword with the value it returns. Otherwise LoginManager.processRisk runs
 * first, even for a successful body, and may take over the result. If processRisk does not take
 * over, a success goes to afterLogin along with the username, and a failure is sent to the
 * callback and reported.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.jiyan.JiyanUtils
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.report.PorteReportUtils
import retrofit2.Response

internal class LoginManagerLoginByPasswordClosure(
    private val activity: Activity,
    private val username: String,
    private val callback: ILoginCallback?,
    private val password: String
) : (Response<CommonResponse<LoginEntity?>>) -> Unit {
    override fun invoke(it: Response<CommonResponse<LoginEntity?>>) {
        if (it.body()?.isNeedAigis == true) {
            // The header may be absent; in that case null is passed on to the check.
            val aigis = it.headers().get("x-rpc-aigis")
            JiyanUtils.checkAigis(
                activity,
                aigis,
                object : JiyanUtils.GeeVerifyCallback {
                    // 校验通过
                    override fun onSuccess(aigis: String?) {
                        // Retries with the same username and password plus the value from the
                        // passed check. The caller's result then comes only from that new request.
                        LoginManager.loginByPassword(
                            activity,
                            aigis,
                            username,
                            password,
                            callback
                        )
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.onFailed(code, msg)
                        PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
                    }

                    // 验证区域关闭
                    override fun onCancel() {
                        // A closed verification area reaches the caller as a cancel with a fixed
                        // code rather than as a failure, yet it is still recorded as a failed
                        // login.
                        callback?.onCancel(-20032)
                        PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
                    }
                }
            )
        } else {
            val riskProcessResult = LoginManager.processRisk(
                activity,
                LoginType.PWD_LOGIN.type,
                username,
                it,
                { newEntity: LoginEntity ->
                    LoginManager.afterLogin(
                        activity,
                        LoginType.PWD_LOGIN,
                        newEntity,
                        callback,
                        username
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

            // This point is reached only when processRisk declined the response. Here the success
            // check comes after the risk step, whereas the SMS flow checks for success first.
            if (it.body()?.isSuccess == true) {
                LoginManager.afterLogin(
                    activity,
                    LoginType.PWD_LOGIN,
                    it.body()?.data,
                    callback,
                    username
                )
            } else {
                callback?.onFailed(
                    it.body()?.retCode ?: it.code(),
                    it.body()?.message ?: "网络异常，请检查网络环境后再试"
                )
                PorteReportUtils.reportLoginFinishFailed(LoginType.PWD_LOGIN.type)
            }
        }
    }
}
