/*
 * Lets a signed-in device approve a login shown as a QR code: it sorts a scanned URL into a 1.0 or
 * 2.0 code, asks the server for the code's status, then confirms or cancels the login.
 * fetchQRStatus sends 1.0 codes to the panda endpoint, whose base comes from pandaHost, so
 * initPandaQRUrl must run first. It sends every other code to passportQRScan on
 * PorteInfo.loginBaseUrl. The 2.0 scan, confirm and cancel requests each carry the logged
 * account's stoken/mid string and a signed body built from the URL's tk and token_types
 * parameters. clientType is set from within the module and is passed to the confirm-login reports.
 */
package com.landaren.platform.account.sdk.login.qr

import android.app.Activity
import android.net.Uri
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.config.PorteBoxConfigManager
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.network.simpleSubscribe
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

/**
 * 扫码登录
 *
 */
object PorteQRLoginManager {

    /**
     * Suffix cut off pandaHost to get the panda base URL: a pandaHost of
     * "H/combo/panda/qrcode/scan" gives the base "H/". pandaHost must contain it, since a
     * lastIndexOf result of -1 makes substring throw.
     */
    private const val PATH = "combo/panda/qrcode/scan"


    /**
     * Full panda scan URL, null until initPandaQRUrl is called; pandaQRScan fails with -20003
     * while it is null or empty.
     */
    var pandaHost: String? = null
        private set

    /**
     * A 2.0 code is checked first and is always supported. A 1.0 code is supported outside MYS; in
     * MYS it needs its biz_key in the configured scanGameBizs, and a missing or empty list rejects
     * it.
     */
    internal fun isSupportQRCode(url: String): Boolean {
        return when {

            isV2QRCode(url) -> {
                true
            }
            isV1QRCode(url) -> {
                if(PorteInfo.isMYS()) {
                    Uri.parse(url).getQueryParameter("biz_key").let {
                        val supportedBizKeys =
                            PorteBoxConfigManager.obtain()?.scanGameBizs
                        if (supportedBizKeys.isNullOrEmpty()) {
                            false
                        } else {
                            // A missing biz_key is matched as an empty string, so it passes only
                            // if the list holds one.
                            supportedBizKeys.contains(it.orEmpty())
                        }
                    }
                } else {
                    true
                }

            }
            else -> false
        }
    }

    /**
     * Stores the whole endpoint URL; the base URL is derived from it per request, not here.
     */
    fun initPandaQRUrl(pandaUrl: String) {
        pandaHost = pandaUrl
    }

    /**
     * @param url 二维码内容
     * @return boolean true 为2.0 的二维码
     */
    private fun isV2QRCode(url: String): Boolean {
        var uri: Uri? = null
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (null == uri) return false
        // Only http and https schemes pass; a scheme-less string is rejected here.
        if (!"http".equals(uri.scheme) && !"https".equals(uri.scheme)) return false

        // Host, path and fragment are each checked only when present, so a URL with no fragment
        // still passes if host and path match. The host test is a substring match, unlike the
        // suffix match in isV1QRCode.
        if (null != uri.host && !uri.host!!.contains("landaren.com")) return false

        if (null != uri.path && !uri.path!!.endsWith("mobile.html")) return false

        if (null != uri.fragment && !uri.fragment!!.startsWith("/login/qr")) return false

        return true
    }

    /**
     * @param url 二维码内容
     * @return boolean true  为1.0 的二维码
     */
    private fun isV1QRCode(url: String): Boolean {
        var uri: Uri? = null
        try {
            uri = Uri.parse(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (null == uri) return false

        // A 1.0 code needs a host ending in one of two domains, a last path segment of exactly
        // qr_code_in_game.html, and non-empty app_id and ticket parameters; any exception while
        // checking counts as not 1.0.
        val host = uri.host ?: return false
        try {
            if (!host.endsWith("landaren.com") && !host.endsWith("mihayo.com")) {
                return false
            }
            if (uri.lastPathSegment != "qr_code_in_game.html") {
                return false
            }
            val appId = uri.getQueryParameter("app_id")
            val ticket = uri.getQueryParameter("ticket")
            if (appId.isNullOrEmpty()) {
                return false
            }
            if (ticket.isNullOrEmpty()) {
                return false
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    internal fun fetchQRStatus(url: String, callback: IFetchQRStatusCallback?) {
        // Fails with -20001 before any network-start notice when the SDK has no application
        // context.
        if (PorteInfo.applicationContext == null) {
            callback?.onFailed(
                -20001,
                ""
            )
            return
        }
        val newCallback = PorteQRLoginManagerFetchQRStatusWrapCallbackClosure(callback)
        NetworkProgress.getListener()?.onNetworkStart(RequestStage.VERIFY.value)
        // The 1.0 test decides the route, so any URL that is not 1.0 goes down the 2.0 path even
        // if isV2QRCode would reject it.
        if (isV1QRCode(url)) {
            // 1.0 走旧版的二维码
            pandaQRScan(
                url,
                PorteQRLoginManagerFetchQRStatusClosure(newCallback),
                PorteQRLoginManagerFetchQRStatusClosure2(newCallback)
            )
            return
        }
        // 2.0 二维码扫码
        passportQRScan(url, newCallback)
    }


    /**
     * 2.0 二维码扫描，请求账号系统验证二维码
     * @param passportQRUrl 扫描二维码拿到的url
     */
    internal fun passportQRScan(passportQRUrl: String, callback: IFetchQRStatusCallback?) {
        var uri: Uri? = null
        try {
            uri = Uri.parse(passportQRUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Failure codes here: -20003 for an unparsable URL, -20002 when no account is logged in.
        if (uri == null) {
            callback?.onFailed(-20003, "")
            return
        }
        val account = PorteAccountManager.getLoggedAccount()
        if (account == null) {
            callback?.onFailed(-20002, "登录态失效，请重新登录")
            return
        }
        // tk and token_types are sent as found; a missing tk puts null in the body, which is also
        // signed.
        val ticket = uri.getQueryParameter("tk")
        val tokenTypes: List<String?>? = uri.getQueryParameters("token_types")
        // Token header format shared by scan, confirm and cancel: the account's stoken and mid
        // joined by a semicolon.
        val tokenStr = "stoken=${account.tokenStr};mid=${account.mid}"
        val map: MutableMap<String, Any?> = HashMap()
        map["ticket"] = ticket
        map["token_types"] = tokenTypes
        PorteReportUtils.reportFetchQRStatusStart()
        // If HttpUtils.create returns null, the ?. chain stops, no request is made and the
        // callback is not called.
        HttpUtils.create(QRLoginApiService::class.java, PorteInfo.loginBaseUrl)
            ?.scanQRLogin(
                sign = RequestUtils.createSign(map),
                token = tokenStr,
                requestBody = RequestUtils.createBody(map)
            )
            ?.dispatchDefault()
            ?.simpleSubscribe(
                PorteQRLoginManagerPassportQRScanClosure(callback, passportQRUrl),
                PorteQRLoginManagerPassportQRScanClosure2(callback)
            )
    }

    /**
     * 1.0 二维码，请求 panda 扫码接口
     * @param url
     */
    private fun pandaQRScan(
        url: String,
        successAction: (url: String) -> Unit,
        failedAction: (retCode: Int, msg: String) -> Unit
    ) {
        val uri = Uri.parse(url)
        // pandaHost is checked here because the base URL below is sliced from it.
        if (uri == null || pandaHost.isNullOrEmpty()) {
            failedAction(
                -20003,
                ""
            )
            return
        }
        val appIdStr = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val baseUrl = pandaHost!!.substring(
            0, pandaHost!!.lastIndexOf(
                PATH
            )
        )
        val body: MutableMap<String, Any?> =
            HashMap()
        // app_id goes out as an Int; a non-numeric value becomes null rather than failing.
        body["app_id"] = appIdStr?.toIntOrNull()
        body["ticket"] = ticket
        body["device"] = PorteInfo.deviceID
        // Unix time in seconds by integer division, e.g. 5999 ms gives 5.
        body["ts"] = System.currentTimeMillis() / 1000
        body["passport_app_id"] = PorteInfo.appId
        HttpUtils.create(
            QRLoginApiService::class.java,
            baseUrl
        )?.pandaQRScan(
            requestBody = RequestUtils.createBody(body)
        )?.dispatchDefault()?.simpleSubscribe(
            PorteQRLoginManagerPandaQRScanClosure(successAction, failedAction),
            PorteQRLoginManagerPandaQRScanClosure2(failedAction)
        )
    }


    internal fun confirmQRLogin(
        activity: Activity,
        url: String,
        extParam: String?,
        callback: IQRLoginCallback?
    ) {
        // Checks run in order: application context (-20001), logged account (-20002). A null
        // service or URI then returns without calling the callback.
        if (PorteInfo.applicationContext == null) {
            callback?.onFailed(
                -20001,
                ""
            )
            return
        }
        val account = PorteAccountManager.getLoggedAccount()
        if (account == null) {
            callback?.onFailed(
                -20002,
                "登录态失效，请重新登录"
            )
            return
        }
        val service = HttpUtils.create(QRLoginApiService::class.java, PorteInfo.loginBaseUrl)
            ?: return
        val uri = Uri.parse(url)
        uri ?: return
        val ticket = uri.getQueryParameter("tk")
        val tokenTypes = uri.getQueryParameters("token_types")
        val tokenStr = "stoken=${account.tokenStr};mid=${account.mid}"
        val body: MutableMap<String, Any?> = HashMap()
        body["ticket"] = ticket
        body["token_types"] = tokenTypes
        body["ext"] = extParam
        PorteReportUtils.reportConfirmQRLoginStart(clientType)
        // onNext handles outcomes in order: success, then risk handling, then an invalid token,
        // then any other failure. Only the first that matches acts.
        service.confirmQRLogin(
            sign = RequestUtils.createSign(body),
            token = tokenStr,
            requestBody = RequestUtils.createBody(body)
        ).dispatchDefault().progressSubscribe(
            stage = RequestStage.LOGIN.value,
            onNext = {
                val body = it.body()
                if (body?.isSuccess == true) {
                    // Success is reported through the callback before the report event is sent.
                    callback?.onSuccess()
                    PorteReportUtils.reportConfirmQRLoginFinish(
                        PorteReportUtils.RESULT_SUCCEED,
                        clientType
                    )
                    return@progressSubscribe
                }
                if (LoginManager.processRisk(
                        activity = activity,
                        loginType = LoginType.QR_LOGIN.type,
                        loginName = "",
                        response = it,
                        passedAction = {
                            callback?.onSuccess()
                            PorteReportUtils.reportConfirmQRLoginFinish(
                                PorteReportUtils.RESULT_SUCCEED,
                                clientType
                            )
                        },
                        failedAction = { retcode, msg ->
                            callback?.onFailed(retcode, msg)
                        },
                        cancelAction = { type ->
                            callback?.onCancel(type)
                        }
                    )
                ) {
                    // A true result from processRisk hands this response to it, and its outcome
                    // arrives through the passed, failed or cancel actions.
                    return@progressSubscribe
                }
                if (it.body()?.isTokenInvalid == true) {
                    // An invalid token clears the logged account, so later scan, confirm and
                    // cancel calls fail the account check. The retCode falls back to -100 when the
                    // body lacks one.
                    PorteAccountManager.clearLoggedAccount()
                    PorteReportUtils.reportConfirmQRLoginFinish(
                        PorteReportUtils.RESULT_FAILED,
                        clientType
                    )
                    callback?.onFailed(
                        (it.body()?.retCode ?: -100),
                        it.body()?.message ?: "登录态失效，请重新登录"
                    )
                } else {
                    PorteReportUtils.reportConfirmQRLoginFinish(
                        PorteReportUtils.RESULT_FAILED,
                        clientType
                    )
                    // For other failures, the HTTP status code stands in when the body has no
                    // retCode.
                    callback?.onFailed(
                        (it.body()?.retCode ?: it.code()),
                        it.body()?.message ?: "网络异常，请检查网络环境后再试"
                    )
                }
            },
            onError = PorteQRLoginManagerConfirmQRLoginClosure2(callback)
        )
    }

    /**
     * Runs without a callback: a missing context, account, service or URI ends it silently, and
     * the result only matters for token handling.
     */
    internal fun cancelQRLogin(url: String) {
        if (PorteInfo.applicationContext == null) {
            return
        }
        val account = PorteAccountManager.getLoggedAccount() ?: return
        val service = HttpUtils.create(QRLoginApiService::class.java, PorteInfo.loginBaseUrl) ?: return
        val uri = Uri.parse(url) ?: return
        val ticket = uri.getQueryParameter("tk")
        val tokenTypes: List<String?>? = uri.getQueryParameters("token_types")
        val tokenStr = "stoken=${account.tokenStr};mid=${account.mid}"
        val body: MutableMap<String, Any?> = HashMap()
        body["ticket"] = ticket
        body["token_types"] = tokenTypes
        service.cancelQRLogin(
            sign = RequestUtils.createSign(body),
            token = tokenStr,
            requestBody = RequestUtils.createBody(body)
        ).dispatchDefault()
            .simpleSubscribe({
                // An invalid token clears the logged account, as in confirmQRLogin.
                if (it.isTokenInvalid) {
                    PorteAccountManager.clearLoggedAccount()
                }
            }, {
                // Request errors are only logged as a warning; nothing is retried.
                PorteLogUtils.reportWarning(it.message)
            })
    }

    /**
     * Null until set; sent with both the start and finish reports of confirmQRLogin.
     */
    var clientType: Int? = null
        internal set

}
