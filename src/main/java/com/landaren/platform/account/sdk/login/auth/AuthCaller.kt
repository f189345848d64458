/*
 * Checks that an external app is installed at a recent enough version, opens it through a
 * custom-scheme deep link to request authorization, then exchanges the returned ticket for a login
 * session over HTTP. openMYSAuth gates on isAuthLoginSupport, which reads the installed version
 * via getMYSVersion and compares it with compareVersion. isAuthConfirmed checks the returned
 * result code, and loginByAuthTicket sends the ticket to LoginManager.afterLogin or to risk
 * handling. The object holds no fields, so results pass only through return codes and the
 * ILoginCallback.
 */
package com.landaren.platform.account.sdk.login.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.login.LoginApiService
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

internal object AuthCaller {

    /**
     * 打开米游社验证页面
     *
     * @param bbsPackageName 米游社包名
     * @param bbsSupportMinVersion 米游社支持最低版本号
     */
    fun openMYSAuth(
        context: Context, authKey: String, packageName: String, appSign: String,
        bbsPackageName: String, bbsSupportMinVersion: String
    ): Int {
        // The auth key, package name and signature are logged before the version check, so they
        // are recorded even when the launch is refused.
        PorteH5logUtils.report(
            "mys_auth",
            "open_mys",
            extraData = hashMapOf(
                "auth_key" to authKey,
                "package_name" to packageName,
                "appSign" to appSign,
                "bbs_support_ver" to bbsSupportMinVersion
            )
        )
        // A missing app and a too-old version both end here with -20071. That is the same code as
        // the no-activity case below, so callers cannot tell these cases apart.
        if (!(isAuthLoginSupport(context, bbsPackageName, bbsSupportMinVersion))) {
            PorteReportUtils.reportCallAuth(PorteReportUtils.RESULT_FAILED)
            PorteH5logUtils.report(
                "mys_auth",
                "open_mys",
                extraData = hashMapOf(
                    "msg" to "mys version not support"
                )
            )
            return -20071
        }
        // The parameters become the query string of a custom-scheme URI, so only an app registered
        // for that scheme can handle the view intent.
        val uri =
            Uri.parse("mihoyobbs://auth?auth_key=$authKey&pkg_name=$packageName&app_sign=$appSign")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // ActivityNotFoundException must be caught before the general Exception clause because
            // it is a subclass. It maps to -20071 with alarm code -1, while any other launch error
            // maps to -20072 with code -2.
            PorteLogUtils.reportWarning(e.message)
            PorteReportUtils.reportCallAuth(PorteReportUtils.RESULT_FAILED)
            PorteH5logUtils.alarm(
                "mys_auth",
                "open_mys",
                -1,
                e.message.toString(),
                extraData = hashMapOf(
                    "code" to -1
                )
            )
            return -20071
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.message)
            PorteReportUtils.reportCallAuth(PorteReportUtils.RESULT_FAILED)
            PorteH5logUtils.alarm(
                "mys_auth",
                "open_mys",
                -1,
                e.message.toString(),
                extraData = hashMapOf(
                    "code" to -2
                )
            )
            return -20072
        }
        // Success here only means the intent was started. Whether the user granted authorization
        // is judged later by isAuthConfirmed.
        PorteReportUtils.reportCallAuth(PorteReportUtils.RESULT_SUCCEED)
        return 0
    }

    /**
     * 是否授权成功
     */
    fun isAuthConfirmed(resultCode: String?): Boolean {
        // Only the exact string "0" counts as confirmed. Null or any other value reports a failed
        // auth-login result, and success reports nothing here.
        return if (resultCode == "0") {
            true
        } else {
            PorteReportUtils.reportAuthLoginResult(PorteReportUtils.RESULT_FAILED)
            false
        }
    }

    /**
     * 根据回调结果登录
     */
    fun loginByAuthTicket(
        activity: Activity,
        ticket: String?,
        nickName: String?,
        callback: ILoginCallback?
    ) {
        PorteH5logUtils.report(
            "mys_auth",
            "login_by_auth_ticket_invoke"
        )
        // Returns -20001 before any network work when PorteInfo.applicationContext is null.
        if (PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
            return
        }
        // Null and empty tickets both fail with -20003. Past this check, ticket is a non-null
        // String.
        if (ticket.isNullOrEmpty()) {
            PorteLogUtils.reportWarning("internal error in login_by_auth_ticket, ticket empty")
            callback?.onFailed(-20003, "")
            return
        }

        // If the service cannot be created, the failure is -20018 with an empty message.
        val apiService =
            HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl) ?: run {
                callback?.onFailed(-20018, "")
                return
            }
        val params = hashMapOf(
            "ticket" to ticket
        )
        // The signature and the body are built from the same one-entry map, so they describe
        // identical content.
        val sign = RequestUtils.createSign(params)
        val body = RequestUtils.createBody(params)
        val observable = apiService.loginByAuthTicket(sign = sign, body = body)
        val dispatchedObservable = observable.dispatchDefault()
        // The first lambda receives the HTTP response, read through body() and code(). The second
        // receives the thrown error when the request itself fails.
        dispatchedObservable.progressSubscribe(RequestStage.LOGIN.value, {
            // The `== true` check treats a null body as a failure, which routes it into the risk
            // branch.
            if (it.body()?.isSuccess() == true) {
                LoginManager.afterLogin(
                    activity,
                    LoginType.MYS_AUTH,
                    it.body()?.data,
                    callback = callback,
                    nickName = nickName
                )
            } else {
                // processRisk returns whether it took over the response. If it did, the outcome
                // arrives through the three lambdas: data to afterLogin, a failure to onFailed, a
                // cancel to onCancel.
                val risHandled = LoginManager.processRisk(
                    activity,
                    LoginType.MYS_AUTH.type,
                    "",
                    it,
                    {
                        // Here `it` is the data passed in by the risk flow, which shadows the
                        // outer response.
                        LoginManager.afterLogin(
                            activity,
                            LoginType.MYS_AUTH,
                            it,
                            callback = callback,
                            nickName = nickName
                        )
                    },
                    { code, message ->
                        callback?.onFailed(code, message)
                    },
                    {
                        callback?.onCancel(it)
                    }
                )
                if (!risHandled) {
                    PorteReportUtils.reportAuthLoginResult(PorteReportUtils.RESULT_FAILED)
                    // Uses the body's retCode when present, otherwise the HTTP status. For
                    // example, a 502 with no parsed body yields code 502.
                    val code = it.body()?.retCode ?: it.code()
                    // This fallback message is the same constant the transport-error path uses.
                    val msg = it.body()?.message ?: "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
                    callback?.onFailed(code, msg)
                }
            }
        }, {
            // Covers errors where no response arrived. The code comes from
            // CommonResponse.clientNetErrCode applied to the throwable.
            PorteLogUtils.reportWarning(it.message)
            PorteReportUtils.reportAuthLoginResult(PorteReportUtils.RESULT_FAILED)
            callback?.onFailed(
                CommonResponse.clientNetErrCode(it),
                "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u73af\u5883\u540e\u518d\u8bd5"
            )
        })
    }

    /**
     * 判断已安装的米游社版本是否支持授权登录
     *
     * @param context 上下文
     *
     * @return 米游社是否支持授权登录
     */
    private fun isAuthLoginSupport(
        context: Context,
        bbsPackageName: String,
        bbsSupportMinVersion: String
    ): Boolean {
        // getMYSVersion gives "" on any lookup error, and versionName may be null; both cases give
        // false.
        return getMYSVersion(context, bbsPackageName).run {
            if (isNullOrEmpty()) {
                return@run false
            }
            // Numeric comparison of each dot-separated part, so "10.0.0" is newer than "9.0.0".
            return@run compareVersion(this, bbsSupportMinVersion) >= 0
        }
    }

    /**
     * Returns negative, zero or positive. For "2.10.1" vs "2.9", index 0 ties at 2, then index 1
     * compares 10 with 9 and returns positive. Missing parts count as 0, so "2.9" equals "2.9.0".
     */
    private fun compareVersion(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until maxOf(x.size, y.size)) {
            // Only the leading digits of each part are read, so "3-beta" reads 3. A part with no
            // leading digit, or one too long for an Int, reads 0.
            val p = x.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            val q = y.getOrNull(i)?.takeWhile { it.isDigit() }?.toIntOrNull() ?: 0
            if (p != q) return p.compareTo(q)
        }
        return 0
    }

    /**
     * 获取米游社版本号
     *
     * @param context 上下文
     *
     * @return 米游社的版本号
     */
    private fun getMYSVersion(context: Context, bbsPackageName: String): String? {
        return try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into "". The inner return exits the function directly with versionName.
            return context.packageManager.getPackageInfo(bbsPackageName, 0).versionName
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.message)
            ""
        }
    }
}
