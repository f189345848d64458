package com.landaren.platform.sdk.devicefp

/**
 *
 * @param appName App 名字
 * @param deviceId 设备ID
 * @param platform 平台
 * @param env 环境
 * @param sourceDeviceId 原始设备 deviceId
 * @param sdkVersion SDK标识符
 */
data class Config(
    val appName: String,
    val deviceId: String,
    val platform: String,
    val env: Env,
    val sourceDeviceId: String? = null,
    val sdkVersion: String? = null,
)
