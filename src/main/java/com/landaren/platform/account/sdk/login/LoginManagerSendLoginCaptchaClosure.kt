/*
 * Handles the login captcha response for a mobile number. If the response asks for an aigis check,
 * it runs the verification and resends the request with the new value. A successful body records
 * the action type and informs the caller, and anything else is reported as a failure.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.entity.SendCaptchaEntity
import com.landaren.platform.account.sdk.jiyan.JiyanUtils
import com.landaren.platform.account.sdk.network.CommonResponse
import retrofit2.Response

internal class LoginManagerSendLoginCaptchaClosure(
    private val activity: Activity,
    private val mobile: String,
    private val callback: ISendCaptchaCallback?,
    private val areaCode: String
) :
    Function1<Response<CommonResponse<SendCaptchaEntity>>, Unit> {

    override fun invoke(it: Response<CommonResponse<SendCaptchaEntity>>) {
        // This is checked before isSuccess, so a body asking for verification never counts as
        // success.
        if (it.body()?.isNeedAigis == true) {
            val aigis = it.headers()["x-rpc-aigis"]
            JiyanUtils.checkAigis(activity, aigis, object : JiyanUtils.GeeVerifyCallback {
                override fun onSuccess(aigis: String?) {
                    LoginManager.sendLoginCaptcha(activity, aigis, areaCode, mobile, callback)
                }

                override fun onFailed(code: Int, msg: String) {
                    callback?.onFailed(code, msg)
                }

                override fun onCancel() {
                    callback?.onCancel()
                }
            })
        } else if (it.body()?.isSuccess == true) {
            val data = it.body()?.data
            LoginManager.phoneActionTypeMap[mobile] = data?.actionType
            // Missing fields fall back to isNew true and a count of 60.
            callback?.onSuccess(data?.isNew ?: true, data?.count ?: 60)
        } else {
            // Falls back to the HTTP status code and a fixed network-error text when the body
            // lacks them.
            callback?.onFailed(
                it.body()?.retCode ?: it.code(),
                it.body()?.message ?: "网络异常，请检查网络环境后再试"
            )
        }
    }
}
