/*
 * Maps kinds of network failure to string codes read through code: NO_ERROR is "0" and each
 * failure has a negative code.
 */
package com.torvinor.support.constants

/**
 * Description : 网络错误码
 */
enum class NetworkErrCode (
        private val rawCode: String
) {
    NO_ERROR("0"),
    UNKONOWN_EXCEPTION("-1"),//未知错误
    ROUTE_EXCEPTION("-2"),//路由异常
    HOST_EXCEPTION("-3"),//找不到域名
    TIMEOUT_EXCEPTION("-4"),//连接超时
    IO_EXCEPTION("-5"),//IO异常
    REQUEST_EXCEPTION("-6"),
    DOMAIN_EXCEPTION("-7");

    val code: String
        get() = rawCode
}
