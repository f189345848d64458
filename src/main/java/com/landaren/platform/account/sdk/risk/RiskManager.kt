/*
 * Coordinates risk verification for the account SDK: it sets up the device-fingerprint library,
 * routes verification requests to a captcha flow or to web pages, and calls the backend to create
 * and check captcha sessions and to confirm that a risk action ticket has passed. setup must run
 * before startVerify, which otherwise fails at once; isInit is the only state kept between calls.
 * loginRiskVerify parses the server's verify payload, reports that the dialog opened and hands off
 * to a host-supplied dialog whose callback object carries the parsed data onward. Verification
 * outcomes are also sent to UI tracking, keyed by the current login type, and forwarded to any
 * registered risk event listener.
 */
package com.landaren.platform.account.sdk.risk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.OneKeyLoginStage
import com.landaren.platform.account.sdk.constant.PwdLoginStage
import com.landaren.platform.account.sdk.constant.QRLoginStage
import com.landaren.platform.account.sdk.constant.SmsLoginStage
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.report.PorteUITracking
import com.landaren.platform.account.sdk.risk.web.RiskWebHelper
import com.landaren.platform.account.sdk.ui.PorteCustomDialogType
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaRen.support.utils.GsonUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.sdk.devicefp.ConfigBuilder
import com.landaren.platform.sdk.devicefp.Env
import com.landaren.platform.sdk.devicefp.cn.DeviceUniqueIdentifierCN

object RiskManager {

    /**
     * Set only by setup and never cleared; startVerify reads it to refuse work before setup. It
     * becomes true even when initDeviceFp is false, so a true value does not prove that
     * fingerprint generation was started.
     */
    private var isInit: Boolean = false
    /**
     * Alarm code sent with the raw JSON when loginRiskVerify cannot parse its payload.
     */
    private const val ERR_CODE_PARAM = -1
    private const val ERR_CODE_VERIFY_FAILED = -2

    /**
     * When initDeviceFp is true, initialises the fingerprint library, attaches a logger and starts
     * generation with values read from PorteInfo. The change listener is registered on both paths,
     * and isInit is set last.
     */
    fun setup(
        context: Context,
        initDeviceFp: Boolean,
    ) {
        if (initDeviceFp) {
            DeviceUniqueIdentifierCN.init(context, true)
            DeviceUniqueIdentifierCN.setLogger(RiskManagerSetupClosure())

            /**
             * DeviceFp的环境跟porte环境不一致，需要做映射
             */
            val env = when (PorteInfo.env) {
                // Only PRODUCT maps to RELEASE; UE, DEV and SANDBOX all map to DEV, so the
                // fingerprint side sees one environment for those three.
                PorteEnv.PRODUCT -> Env.RELEASE
                PorteEnv.PRE -> Env.PRE
                PorteEnv.UE -> Env.DEV
                PorteEnv.DEV -> Env.DEV
                PorteEnv.SANDBOX, -> Env.DEV
            }

            // The builder takes the game biz as its constructor argument; platform, both device
            // IDs, the SDK version and the mapped env are chained on before build().
            DeviceUniqueIdentifierCN.generateWithConfig(
                ConfigBuilder(PorteInfo.gameBiz).platform(PorteInfo.clientType)
                    .deviceId(PorteInfo.deviceID).sourceDeviceId(PorteInfo.sourceDeviceID)
                    .sdkVersion("2.25.0").env(env).build()
            )
        }
        // Runs whether or not initDeviceFp is set, so a host that initialises fingerprinting
        // itself still gets change notifications routed here.
        DeviceUniqueIdentifierCN.registerFingerprintChangeListener(RiskManagerSetupClosure2())
        isInit = true
    }

    /**
     * Delegates straight to the library with no isInit check, so a call before setup returns
     * whatever the library yields in that state.
     */
    fun getDeviceFp(): String {
        return DeviceUniqueIdentifierCN.obtain()
    }

    fun startVerify(
        activity: Activity, verifyType: String, ticket: String, callback: IRiskVerifyCallback
    ) {
        // Logged before the init check, so calls that are rejected are still reported with their
        // verify type and ticket.
        PorteH5logUtils.report(
            "risk", "verify", hashMapOf(
                "stage" to "call", "verify_type" to verifyType, "ticket" to ticket
            )
        )

        // Fails synchronously on the caller's thread: COMPLETE is signalled before onFailed, and
        // the message is empty.
        if (!isInit) {
            callback.onStageChange(RiskStage.COMPLETE)
            callback.onFailed(RiskError.UNINIT.type, "")
            return
        }

        // Dispatch is posted to the main looper, so for every type, known or not, the callback
        // fires after startVerify has returned and the activity is used at that later point.
        Handler(Looper.getMainLooper()).post {
            when (verifyType) {
                VerifyType.GEETEST.type -> {
                    startGeeTestVerify(ticket, activity, callback)
                }
                VerifyType.AUTH_ENTICATION.type -> {
                    startAuthEntication(ticket, activity, callback)
                }
                VerifyType.BIND_PHONE.type -> {
                    startBindMobile(ticket, activity, callback)
                }
                else -> {
                    // An unknown verifyType follows the same COMPLETE-then-onFailed order as the
                    // uninitialised path, but with the invalid-parameter error and on the main
                    // thread.
                    callback.onStageChange(RiskStage.COMPLETE)
                    callback.onFailed(RiskError.INVOKE_PARAM_INVALIED.type, "")
                }
            }
        }
    }

    /**
     * The payload is encoded twice: the outer JSON is parsed into RiskVerifyInfo, and its
     * verifyStr field is itself JSON parsed into RiskVerifyParam. Both parses must yield non-null
     * for the dialog to be offered.
     */
    fun loginRiskVerify(
        activity: Activity,
        message: String?,
        verifyInfoJson: String?,
        callback: ICheckRiskVerifiedCallback
    ) {
        val verifyInfo: RiskVerifyInfo? =
            GsonUtils.toBean(verifyInfoJson, RiskVerifyInfo::class.java)
        val verify = verifyInfo?.verifyStr ?: ""
        val verifyInfoData = GsonUtils.toBean(verify, RiskVerifyParam::class.java)
        // If either parse fails, the raw JSON (or an empty string when it is null) goes to the
        // alarm, the caller's message is passed to onFailed, failure tracking runs, and no dialog
        // or open-dialog event follows.
        if (verifyInfo == null || verifyInfoData == null) {
            PorteH5logUtils.alarm(
                "risk",
                "verify", ERR_CODE_PARAM, verifyInfoJson ?: ""
            )
            callback.onFailed(
                RiskError.RISK_CHECK_VERIFIED_PARAM_ERROR.type, message ?: ""
            )
            reportVerifyFailed()
            return
        }
        reportOpenVerifyDialog()
        // If no dialog handler is registered, nothing is shown and the callback gets onCancel, as
        // on the dialog's cancel button. The open-dialog event has already been reported by then.
        PorteCustomUIHelper.dialogHandler?.invoke(
            activity,
            PorteCustomDialogType.RISK_DIALOG,
            "\u5b89\u5168\u9a8c\u8bc1",
            message ?: "",
            "\u53d6\u6d88",
            "\u786e\u5b9a",
            RiskManagerLoginRiskVerifyClosure1x1(
                callback, activity, verifyInfoData, verifyInfo
            )
        ) ?: callback.onCancel()
    }

    /**
     * Posts the action ticket and maps the response to one of three callback outcomes, each paired
     * with success or failure tracking.
     */
    internal fun checkRiskVerified(actionTicket: String, callback: ICheckRiskVerifiedCallback) {
        val loginService: RiskApiService =
            HttpUtils.create(RiskApiService::class.java, PorteInfo.loginBaseUrl) ?: return
        val params = hashMapOf(
            "action_ticket" to actionTicket
        )
        // The sign and the body are built from the same params map, so any added field must go
        // into params for both to match.
        loginService.checkRiskVerified(
            sign = RequestUtils.createSign(params), body = RequestUtils.createBody(params)
        ).dispatchDefault().progressSubscribe(RequestStage.VERIFY.value, {
            // A successful response without data is treated like a network error rather than
            // passed on as success, because onSuccess receives it.data directly.
            if (it.isSuccess()) {
                if (it.data == null) {
                    PorteLogUtils.reportWarning("checkRiskVerified response data null!")
                    callback.onFailed(
                        RiskError.RISK_CHECK_VERIFIED_NET_ERROR.type, ""
                    )
                    reportVerifyFailed()
                } else {
                    callback.onSuccess(it.data)
                    reportVerifySucceed()
                }
            } else {
                // The server's retCode and message are passed on when present; a null retCode
                // falls back to the response-error type and a null message to the fixed text used
                // in the throwable branch.
                callback.onFailed(
                    it.retCode
                        ?: RiskError.RISK_RESPONSE_RET_ERROR.type, it.message
                        ?: "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
                )
                reportVerifyFailed()
            }
        }, { throwable: Throwable ->
            PorteLogUtils.reportWarning(throwable.message)
            // Transport errors log the throwable's message as a warning, then report the net-error
            // type with the fixed network text.
            callback.onFailed(
                RiskError.RISK_CHECK_VERIFIED_NET_ERROR.type,
                "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
            )
            reportVerifyFailed()
        })
    }

    /**
     * REQUEST is signalled before the ticket request goes out; the closure receives the callback,
     * activity and ticket so it can continue the captcha once the session is created.
     */
    private fun startGeeTestVerify(ticket: String, activity: Activity, callback: IRiskVerifyCallback) {
        callback.onStageChange(RiskStage.REQUEST)
        createBySmartCaptchaTicket(ticket, RiskManagerStartGeeTestVerifyClosure(callback, activity, ticket))
    }

    private fun startAuthEntication(ticket: String, activity: Activity, callback: IRiskVerifyCallback) {
        // No stage change is sent here; the web helper receives the callback and drives its
        // stages.
        RiskWebHelper.openAuthWeb(activity, ticket, callback)
    }

    private fun startBindMobile(ticket: String, activity: Activity, callback: IRiskVerifyCallback) {
        RiskWebHelper.openBindMobileWeb(activity, ticket, callback)
    }

    /**
     * The callback is nullable and is only used through safe calls, so a null callback discards
     * all results. A missing service fails synchronously with the Geetest parameter error.
     */
    private fun createBySmartCaptchaTicket(
        ticket: String, callback: ICreateBySmartCaptchaTicketCallback?
    ) {
        val loginService: RiskApiService? =
            HttpUtils.create(RiskApiService::class.java, PorteInfo.loginBaseUrl)
        if (loginService == null) {
            callback?.onFailed(
                RiskError.REQUEST_GEETEST_PARAM_ERROR.type, ""
            )
            return
        }
        val params = hashMapOf("ticket" to ticket)
        loginService.createBySmartCaptchaTicket(
            sign = RequestUtils.createSign(params), body = RequestUtils.createBody(params)
        ).dispatchDefault().progressSubscribe(
            RequestStage.VERIFY.value, RiskManagerCreateBySmartCaptchaTicketClosure(callback),
            RiskManagerCreateBySmartCaptchaTicketClosure2(callback)
        )
    }

    /**
     * Two guards run in order, first service creation and then empty or null check data, and both
     * report the same result-error type with an empty message, so the caller cannot tell them
     * apart.
     */
    internal fun checkSmartCaptcha(
        ticket: String, checkData: String?, callback: ICheckSmartCaptchaCallback?
    ) {
        val loginService: RiskApiService? =
            HttpUtils.create(RiskApiService::class.java, PorteInfo.loginBaseUrl)
        if (loginService == null) {
            callback?.onFailed(
                RiskError.VERIFY_GEETEST_RESULT_ERROR.type, ""
            )
            return
        }
        if (checkData.isNullOrEmpty()) {
            callback?.onFailed(
                RiskError.VERIFY_GEETEST_RESULT_ERROR.type, ""
            )
            return
        }
        // checkData is smart-cast to non-null here by the isNullOrEmpty guard above.
        val params = hashMapOf("ticket" to ticket, "check_data" to checkData)
        loginService.checkSmartCaptcha(
            sign = RequestUtils.createSign(params), body = RequestUtils.createBody(params)
        ).dispatchDefault().progressSubscribe(
            RequestStage.VERIFY.value, RiskManagerCheckSmartCaptchaClosure(callback),
            RiskManagerCheckSmartCaptchaClosure2(callback)
        )
    }

    /**
     * Login types other than the four listed send no tracking event. Unlike the view and result
     * reporters below, this one does not notify riskEventListener.
     */
    private fun reportOpenVerifyDialog() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.OPEN_RISK_VERIFY_DIALOG.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.OPEN_RISK_VERIFY_DIALOG.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.OPEN_RISK_VERIFY_DIALOG.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.OPEN_RISK_VERIFY_DIALOG.stage)
            }
        }
    }

    /**
     * Same dispatch on the current login type as the other reporters; no listener is notified for
     * the cancel click.
     */
    internal fun reportClickVerifyCancel() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_RISK_VERIFY_CANCEL.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.CLICK_RISK_VERIFY_CANCEL.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_RISK_VERIFY_CANCEL.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_RISK_VERIFY_CANCEL.stage)
            }
        }
    }

    /**
     * Tracks the confirm click per login type only; the listener is not told.
     */
    internal fun reportClickVerifyConfirm() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.CLICK_RISK_VERIFY_CONFIRM.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.CLICK_RISK_VERIFY_CONFIRM.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.CLICK_RISK_VERIFY_CONFIRM.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLICK_RISK_VERIFY_CONFIRM.stage)
            }
        }
    }

    /**
     * Tracking depends on the login type, but openView on the listener is called for any login
     * type, including ones with no tracking branch.
     */
    internal fun reportOpenVerifyView() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.OPEN_RISK_VERIFY_VIEW.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.OPEN_RISK_VERIFY_VIEW.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.OPEN_RISK_VERIFY_VIEW.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.OPEN_RISK_VERIFY_VIEW.stage)
            }
        }
        PorteCustomUIHelper.riskEventListener?.openView()
    }

    /**
     * Counterpart of reportOpenVerifyView: tracking per login type, then closeView on the listener
     * whenever one is registered.
     */
    internal fun reportCloseVerifyView() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.CLOSE_RISK_VERIFY_VIEW.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.CLOSE_RISK_VERIFY_VIEW.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.CLOSE_RISK_VERIFY_VIEW.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.CLOSE_RISK_VERIFY_VIEW.stage)
            }
        }
        PorteCustomUIHelper.riskEventListener?.closeView()
    }

    /**
     * Used by the parse-failure path of loginRiskVerify and by every failure branch of
     * checkRiskVerified; the listener's onFailed runs whatever the login type.
     */
    internal fun reportVerifyFailed() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.RISK_VERIFY_FAILED.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.RISK_VERIFY_FAILED.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.RISK_VERIFY_FAILED.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.RISK_VERIFY_FAILED.stage)
            }
        }
        PorteCustomUIHelper.riskEventListener?.onFailed()
    }

    /**
     * Called in this file only from the success-with-data branch of checkRiskVerified; onSuccess
     * on the listener runs after the tracking event.
     */
    internal fun reportVerifySucceed() {
        val loginType = PorteInfo.obtainLoginType()
        when (loginType) {
            LoginType.PWD_LOGIN.type -> {
                PorteUITracking.reportPwdLogin(PwdLoginStage.RISK_VERIFY_SUCCEED.stage)
            }
            LoginType.QR_LOGIN.type -> {
                PorteUITracking.reportQRLogin(QRLoginStage.RISK_VERIFY_SUCCEED.stage)
            }
            LoginType.SMS_LOGIN.type -> {
                PorteUITracking.reportSmsLogin(SmsLoginStage.RISK_VERIFY_SUCCEED.stage)
            }
            LoginType.ONEKEY_LOGIN.type -> {
                PorteUITracking.reportOneKeyLogin(OneKeyLoginStage.RISK_VERIFY_SUCCEED.stage)
            }
        }
        PorteCustomUIHelper.riskEventListener?.onSuccess()
    }
}
