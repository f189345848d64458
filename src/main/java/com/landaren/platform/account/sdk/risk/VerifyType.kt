/*
 * Maps each verification kind to the string code handed to RiskManager.
 */
package com.landaren.platform.account.sdk.risk

enum class VerifyType(val type: String) {
    UNKNOWN("0"),
    GEETEST("1"),
    AUTH_ENTICATION("2"),
    BIND_PHONE("3")
}
