/*
 * Handles the HTTP reply to a send-login-captcha request. When the body asks for the extra check,
 * the "x-rpc-aigis" header goes to JiyanUtils.loginGeeTest, whose callback keeps the mobile, area
 * code and callback for the next step. Otherwise the result goes straight to the optional
 * callback.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.entity.SendCaptchaEntity
import com.landaren.platform.account.sdk.jiyan.JiyanUtils
import com.landaren.platform.account.sdk.network.CommonResponse
import retrofit2.Response

internal class SendLoginCaptchaHandler(
    val activity: Activity,
    val mobile: String,
    val callback: ISendCaptchaCallback?,
    val areaCode: String,
) : (Response<CommonResponse<SendCaptchaEntity>>) -> Unit {

    override fun invoke(it: Response<CommonResponse<SendCaptchaEntity>>) {
        if (it.body()?.isNeedAigis() == true) {
            val aigisHead = it.headers()["x-rpc-aigis"]
            JiyanUtils.loginGeeTest(activity, aigisHead,
                SendLoginCaptchaGeeVerifyCallback(activity, areaCode, mobile, callback))
        } else {
            if (it.body()?.isSuccess() == true) {
                val data = it.body()?.data
                // The action type is stored per mobile number in LoginManager, replacing any
                // earlier entry for the same number.
                LoginManager.phoneActionTypeMap[mobile] = data?.actionType
                // Defaults apply when data is missing: new user true and a count of 60.
                callback?.onSuccess(data?.isNew ?: true, data?.count ?: 60)
            } else {
                // Without a parsed body, the HTTP status code is used as the failure code.
                callback?.onFailed(it.body()?.retCode
                    ?: it.code(), it.body()?.message ?: "网络异常，请检查网络环境后再试")
            }
        }

    }
}
