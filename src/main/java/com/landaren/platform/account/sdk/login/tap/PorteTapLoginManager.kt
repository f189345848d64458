/*
 * Runs a TapTap-based sign-in and passes its outcome to an ILoginCallback. init registers one SDK
 * listener; each branch of that listener forwards to whatever tapLoginCallback holds when a result
 * arrives. verify, through tapLogin, stores a caller-specific closure in tapLoginCallback before
 * opening TapTap, and the host must forward activity results to onActivityResult. With a TapTap
 * token, tapVerify posts it to the login server; bindPhone first obtains an action ticket, opens a
 * binding web page, then calls loginByTicket, whose successful results go to the shared
 * afterLogin.
 */
package com.landaren.platform.account.sdk.login.tap

import android.app.Activity
import android.content.Intent
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.login.LoginManager as PorteLoginManager
import com.landaren.platform.account.sdk.login.tap.web.ITapBindWebCallback
import com.landaren.platform.account.sdk.login.tap.web.TapBindWebHelper
import com.landaren.platform.account.sdk.login.tap.web.TapLoginReport
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.thirdparty.tap.TapActionTicketResult
import com.landaren.platform.thirdparty.tap.TapTapResultCode
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginManager
import com.taptap.sdk.LoginResponse
import com.taptap.sdk.LoginSdkConfig
import com.taptap.sdk.Profile
import com.taptap.sdk.RegionType
import com.taptap.sdk.TapTapLoginCallback
import com.taptap.sdk.TapTapSdk

object PorteTapLoginManager {

    /**
     * taptap账号未绑定的错误码
     */
    internal const val TAP_NOT_BIND_CODE = -3304

    /**
     * Shared by init, which registers the listener against it, and onActivityResult, which feeds
     * it the activity results it dispatches.
     */
    private val tapCallbackManager = CallBackManager.Factory.create()
    /**
     * Read from the SDK's current profile on every access, so it is null whenever no profile is
     * loaded; loginByTicket passes it to afterLogin.
     */
    internal val nickName: String?
        get() = Profile.getCurrentProfile()?.name

    /**
     * 当前taptap登录结果的回调
     */
    internal var tapLoginCallback: ((TapTapResultCode, LoginResponse?) -> Unit) = PorteTapLoginManagerTapLoginCallbackClosure

    /**
     * 初始化taptap sdk
     */
    fun init() {
        // Any exception during setup is only reported, and init still returns normally.
        try {
            TapTapSdk.sdkInitialize(PorteInfo.applicationContext, PorteInfo.taptapId, LoginSdkConfig().apply {
                regionType = RegionType.CN
            })
            // The listener reads tapLoginCallback at the moment a result arrives, so the closure
            // set by the latest tapLogin receives it, not the value at registration.
            LoginManager.getInstance().registerCallback(
                tapCallbackManager,
                object : TapTapLoginCallback<LoginResponse> {
                    override fun onSuccess(loginResult: LoginResponse) {
                        tapLoginCallback(TapTapResultCode.SUCCESS, loginResult)
                    }

                    override fun onCancel() {
                        tapLoginCallback(TapTapResultCode.CANCEL, null)
                        // Cancel is logged with -2 and error with -1, each after the current
                        // callback has run.
                        PorteH5logUtils.alarm("taptap", "open_tap", -2, "cancel")
                    }

                    override fun onError(throwable: Throwable) {
                        tapLoginCallback(TapTapResultCode.ERROR, null)
                        // A throwable without a message is logged as the text "null", since
                        // toString is applied to the nullable message.
                        PorteH5logUtils.alarm("taptap", "open_tap", -1, throwable.message.toString())
                    }
                }
            )
        } catch (throwable: Exception) {
            PorteLogUtils.reportError(throwable.stackTraceToString())
        }
    }

    /**
     * 直接校验登录，失败时校验结果会返回给@param callback
     */
    fun verify(activity: Activity, callback: ILoginCallback) {
        TapLoginReport.reportTapLoginInvoke()
        // With no client id configured the SDK is never opened; the caller gets
        // TAP_SDK_PARAM_ERROR with an empty message, though the invoke report above is still sent.
        if (PorteInfo.taptapId.isEmpty()) {
            PorteLogUtils.reportWarning("no taptap client id")
            callback.onFailed(
                PorteTapLoginErrorCode.TAP_SDK_PARAM_ERROR,
                ""
            )
            return
        }
        // The closure built from activity and callback becomes the handler for this TapTap result.
        tapLogin(activity, PorteTapLoginManagerVerifyClosure(activity, callback))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        tapCallbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun tapLogin(activity: Activity, callback: (TapTapResultCode, LoginResponse?) -> Unit) {
        PorteH5logUtils.report("taptap", "open_tap")
        // Set before the SDK call so both the listener and the catch below reach this caller; a
        // second tapLogin before the first result replaces the earlier caller's handler.
        tapLoginCallback = callback
        try {
            // The one-element array is spread into the vararg, so only public_profile is
            // requested.
            LoginManager.getInstance().logInWithReadPermissions(
                activity, *arrayOf("public_profile")
            )
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
            TapLoginReport.reportTapTapFailed()
            // A synchronous failure is given the same shape as the listener's onError: ERROR with
            // a null response.
            tapLoginCallback(TapTapResultCode.ERROR, null)
        }
    }

    /**
     * 调用taptap第三方登录接口并处理结果
     */
    internal fun tapVerify(activity: Activity, accessToken: String, callback: ILoginCallback) {
        // When the service cannot be created the method returns and no callback method is called.
        val tapLoginApi = HttpUtils.create(
            TapLoginApiServices::class.java,
            PorteInfo.loginBaseUrl
        ) ?: return

        // The same map feeds both createSign and createBody, so the signature covers exactly the
        // fields sent; register_new is false and the type tag is "tp".
        val params = hashMapOf(
            "register_new" to false,
            "thirdparty_type" to "tp",
            "token" to accessToken
        )

        // Results go through the LOGIN request stage to two closures, the first for responses and
        // the second for errors.
        tapLoginApi.loginByThirdparty(
            sign = RequestUtils.createSign(params),
            body = RequestUtils.createBody(params)
        ).dispatchDefault()
            .progressSubscribe(
                RequestStage.LOGIN.value,
                PorteTapLoginManagerTapVerifyClosure(callback, activity, accessToken),
                PorteTapLoginManagerTapVerifyClosure2(callback)
            )
    }

    /**
     * 调用api通过taptap的tokenid绑定一个mihoyo手机号
     */
    internal fun bindPhone(activity: Activity, accessToken: String, callback: ILoginCallback) {
        // For SUCCESS, data holds the action ticket; for FAILED, it holds a message to show.
        createActionTicket(accessToken) { code, data ->
            when (code) {
                TapActionTicketResult.SUCCESS -> {
                    // 确认tap未绑定, 请用户完成绑定流程
                    TapBindWebHelper.openWeb(activity, data, object : ITapBindWebCallback {
                        override fun onSuccess() {
                            // 绑定行为结束后, 用 Action Ticket 再登录一次
                            TapLoginReport.reportTapLoginBindSucceed()
                            // The ticket that opened the binding page is reused to log in once
                            // binding reports success.
                            loginByTicket(activity, data, callback)
                        }

                        override fun onCancel(code: Int) {
                            // The web page's own cancel code is dropped and always replaced by
                            // TAP_BIND_WEB_CANCEL, whereas onFailed passes its code through.
                            callback.onCancel(PorteTapLoginErrorCode.TAP_BIND_WEB_CANCEL)
                        }

                        override fun onFailed(code: Int) {
                            callback.onFailed(code, "")
                            TapLoginReport.reportTapLoginBindFailed()
                        }
                    })
                }
                TapActionTicketResult.FAILED -> {
                    TapLoginReport.reportTapLoginFailed()
                    callback.onFailed(PorteTapLoginErrorCode.TAP_ACTION_TICKET_ERROR, data)
                }
                else -> {}
            }
        }
    }

    /**
     * 获取action_ticket成功后, 尝试用ticket进行登录
     */
    internal fun loginByTicket(activity: Activity, ticket: String, callback: ILoginCallback) {
        // Unlike tapVerify, a missing service is reported as an error before returning.
        val api = HttpUtils.create(
            TapLoginApiServices::class.java,
            PorteInfo.loginBaseUrl
        )
        if (api == null) {
            PorteLogUtils.reportError("create api service failed!")
            return
        }

        // Only the ticket is sent; the TapTap token plays no further part here.
        val params = hashMapOf(
            "action_ticket" to ticket
        )
        api.loginByThirdpartyBindMobileTicket(
            sign = RequestUtils.createSign(params),
            body = RequestUtils.createBody(params)
        ).dispatchDefault()
            .progressSubscribe(
                RequestStage.LOGIN.value,
                { result ->
                    if (result?.body()?.isSuccess() == true) {
                        // A success flag with no data is still a failure, reported as
                        // TAP_BIND_RESPONSE_ERROR.
                        val entity = result.body()?.data
                        if (entity == null) {
                            callback.onFailed(
                                PorteTapLoginErrorCode.TAP_BIND_RESPONSE_ERROR,
                                "网络异常，请检查网络环境后再试"
                            )
                        } else {
                            // TapTap logins reach the shared post-login step with type TAP_LOGIN
                            // and the profile name read at this moment.
                            PorteLoginManager.afterLogin(
                                activity,
                                LoginType.TAP_LOGIN,
                                entity,
                                callback,
                                nickName = nickName
                            )
                        }
                    } else {
                        // When processRisk returns true, this handler stops and the outcome is
                        // left to the three lambdas given to it: login, failure or cancel.
                        if (PorteLoginManager.processRisk(activity,
                                LoginType.TAP_LOGIN.type,
                                "",
                                result,
                                { loginEntity ->
                                    PorteLoginManager.afterLogin(
                                        activity,
                                        LoginType.TAP_LOGIN,
                                        loginEntity,
                                        callback,
                                        nickName = nickName
                                    )
                                },
                                { code, msg ->
                                    callback.onFailed(code, msg)
                                }) { code ->
                                callback.onCancel(code)
                            }
                        ) return@progressSubscribe

                        TapLoginReport.reportTapLoginFailed()

                        // The server's retCode is preferred; if there is no body, the HTTP status
                        // code is used, with a generic network message as the fallback text.
                        callback.onFailed(
                            result?.body()?.retCode ?: result.code(),
                            result?.body()?.message
                                ?: "网络异常，请检查网络环境后再试"
                        )
                    }
                }, PorteTapLoginManagerLoginByTicketClosure2(callback))
    }

    /**
     * 通过taptap的tokenid创建一个绑定手机号的token
     */
    private fun createActionTicket(accessToken: String, callback: (TapActionTicketResult, String) -> Unit) {
        // Tracked under the VERIFY stage, not LOGIN, since it only obtains a ticket and does not
        // sign in.
        val createApi = HttpUtils.create(TapLoginApiServices::class.java, PorteInfo.loginBaseUrl)
        if (createApi == null) {
            PorteLogUtils.reportError("create api service failed!")
            return
        }

        val params = hashMapOf(
            "thirdparty_type" to "tp",
            "token" to accessToken
        )

        createApi.createThirdpartyBindMobileActionTicket(
            sign = RequestUtils.createSign(params),
            body = RequestUtils.createBody(params)
        ).dispatchDefault()
            .progressSubscribe(
                RequestStage.VERIFY.value,
                { response ->
                    if (response.isSuccess()) {
                        val actionTicket = response.data?.actionTicket
                        // A successful reply whose ticket is null or empty counts as FAILED, so
                        // callers never receive a blank ticket with SUCCESS.
                        if (actionTicket.isNullOrEmpty()) {
                            callback(
                                TapActionTicketResult.FAILED,
                                "网络异常，请检查网络环境后再试"
                            )
                            return@progressSubscribe
                        }
                        callback(TapActionTicketResult.SUCCESS, actionTicket)
                    } else {
                        // The server code and message are logged before the message, or a generic
                        // one, goes to the callback.
                        PorteLogUtils.reportWarning("taplogin create ticket failed: ${response.retCode}, ${response.message}")
                        callback(
                            TapActionTicketResult.FAILED,
                            response.message ?: "网络异常，请检查网络环境后再试"
                        )
                    }
                }, { throwable ->
                    PorteLogUtils.reportWarning(throwable.message)
                    // Transport errors become FAILED with a generic message; the throwable's own
                    // text is only logged.
                    callback(
                        TapActionTicketResult.FAILED,
                        "网络异常，请检查网络环境后再试"
                    )
                })
    }
}
