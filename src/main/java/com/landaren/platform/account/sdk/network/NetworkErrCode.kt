/*
 * Network error kinds, each carrying a string code from "0" for none to "-6".
 */
package com.landaren.platform.account.sdk.network

internal enum class NetworkErrCode(val code: String) {
    NO_ERROR("0"),
    UNKONOWN_EXCEPTION("-1"),
    ROUTE_EXCEPTION("-2"),
    HOST_EXCEPTION("-3"),
    TIMEOUT_EXCEPTION("-4"),
    IO_EXCEPTION("-5"),
    REQUEST_EXCEPTION("-6")
}
