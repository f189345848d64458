/*
 * Holds the shared base fields of a log report; only deviceFp is var, so it can change after
 * construction.
 */
package com.landaren.platform.h5log.sdk

data class BaseParams(
    val clientType: String,
    val sdkEnv: String,
    val sdkVersion: String,
    val appId: String,
    val appVersion: String,
    val gameBiz: String,
    val packageName: String,
    var deviceFp: String,
    val deviceId: String,
    val deviceName: String,
    val deviceModel: String,
    val sysVersion: String
)
