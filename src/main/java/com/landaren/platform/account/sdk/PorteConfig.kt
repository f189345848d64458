/*
 * Immutable SDK settings. The internal constructor stops apps from creating instances directly.
 * The optional ids default to empty strings, and initDeviceFP defaults to true.
 */
package com.landaren.platform.account.sdk

public data class PorteConfig internal constructor(
    public val appId: String, // 在porte平台申请的appId
    public val env: PorteEnv, // 开发环境
    public val gameBiz: String, // 接入方的业务标识
    public val appVersion: String, // 游戏版本号
    public val shanyanId: String? = "", // 闪验在porte平台对应的appId
    public val taptapId: String? = "", // taptap在porte平台对应的appId
    public val deviceId: String? = "",// 对应deviceId
    public val clientType: String? = "",//游戏端数字的clientType
    public val initDeviceFP: Boolean = true, // 调用fp初始化接口，获取deviceId
)
