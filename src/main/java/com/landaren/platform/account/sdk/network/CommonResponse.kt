/*
 * Models the server's reply envelope, which Gson fills from retcode, message and data, and
 * classifies it by comparing retCode with the companion constants. A null retCode equals no
 * constant, so every check returns false for it. The companion's clientNetErrCode turns a network
 * throwable into a client-side error code.
 */
package com.landaren.platform.account.sdk.network

import com.google.gson.annotations.SerializedName
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

data class CommonResponse<T>(
    @SerializedName("retcode")
    val retCode: Int?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: T?
) {
    companion object {

        internal const val RET_SUCCESS = 0 // 成功
        internal const val RET_TOKEN_INVALID = -100 // 登录过期
        internal const val RET_CHECK_BAN = -3260 // 校验ban
        internal const val RET_NEED_AIGIS = -3101 // 需要进行验证码判断
        internal const val RET_AIGIS_FAILED = -3102 // 验证码失败
        internal const val RET_NEED_RISK_VERIFY = -3235 // 需要进行二次验证
        internal const val RET_PROTECT_BAN = -3254 // 自动化ban
        internal const val RET_BAN = -3201 // 封禁
        internal const val RET_QR_URL_EXPIRED = -3501 // 二维码扫码链接过期

        // 生成客户端网络异常的错误码
        fun clientNetErrCode(t: Throwable?): Int {
            // An HttpException keeps its HTTP status, so 404 gives 404. An unknown host gives
            // -20015, a timeout -20016 and a failed connect -20017; anything else, including null,
            // gives -20018.
            return if (t is HttpException) t.code()
            else if (t is UnknownHostException) -20015
            else if (t is SocketTimeoutException) -20016
            else if (t is ConnectException) -20017
            else -20018
        }
    }

    // The checks below are read both as calls and as properties.
    internal val isTokenInvalid: Boolean
        /**
         * Without the JvmName, this getter and the function below would both compile to
         * isTokenInvalid() and clash; each property here renames its getter for that reason.
         */
        @JvmName("tokenInvalid") get() = isTokenInvalid()
    internal val isSuccess: Boolean
        @JvmName("success") get() = isSuccess()
    internal val isNeedAigis: Boolean
        @JvmName("needAigis") get() = isNeedAigis()
    internal val isNeedRiskVerify: Boolean
        @JvmName("needRiskVerify") get() = isNeedRiskVerify()
    internal val isProtectiveBan: Boolean
        @JvmName("protectiveBan") get() = isProtectiveBan()

    // 判断token是否失效
    internal fun isTokenInvalid(): Boolean {
        // Both the expired-login code -100 and the check-ban code -3260 count as an invalid token.
        return retCode == RET_TOKEN_INVALID || retCode == RET_CHECK_BAN
    }

    // 判断其他接口是否成功
    internal fun isSuccess(): Boolean {
        return retCode == RET_SUCCESS
    }

    // 是否需要进行验证码判断
    internal fun isNeedAigis(): Boolean {
        return retCode == RET_NEED_AIGIS
    }

    // 是否验证码失败
    internal fun isAigisFailed(): Boolean {
        return retCode == RET_AIGIS_FAILED
    }

    // 判断需要进行二次验证
    internal fun isNeedRiskVerify(): Boolean {
        return retCode == RET_NEED_RISK_VERIFY
    }

    // 判断是否自动化ban
    internal fun isProtectiveBan(): Boolean {
        return retCode == RET_PROTECT_BAN
    }

    // 判断是否封禁
    internal fun isBan(): Boolean {
        return retCode == RET_BAN
    }

    internal fun isQRUrlExpired(): Boolean {
        return retCode == RET_QR_URL_EXPIRED
    }
}
