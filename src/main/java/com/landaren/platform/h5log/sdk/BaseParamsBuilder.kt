/*
 * Collects the base report fields through chained setters, each of which stores its value and
 * returns the same builder. build copies the current values into a new BaseParams, and the getters
 * expose the values already set. Every field starts as an empty string except clientType.
 */
package com.landaren.platform.h5log.sdk

class BaseParamsBuilder {
    /**
     * Default client type used when clientType() is never called; any string can replace it.
     */
    private var clientType: String = "2"
    private var sdkEnv: String = ""
    private var sdkVersion: String = ""
    private var appId: String = ""
    private var appVersion: String = ""
    private var gameBiz: String = ""
    private var packageName: String = ""
    /**
     * Copied into the var deviceFp of each built BaseParams, which can then be changed there
     * without touching the builder.
     */
    private var deviceFp: String = ""
    private var deviceId: String = ""
    private var deviceName: String = ""
    private var deviceModel: String = ""
    private var sysVersion: String = ""

    fun getSdkEnv() = sdkEnv

    fun getSdkVersion() = sdkVersion

    fun getAppId() = appId

    fun getAppVersion() = appVersion

    fun getGameBiz() = gameBiz

    fun getPackageName() = packageName

    fun getDeviceFp() = deviceFp

    fun getDeviceId() = deviceId

    fun getDeviceName() = deviceName

    fun getDeviceModel() = deviceModel

    fun getSysVersion() = sysVersion

    fun getClientType() = clientType

    /**
     * No setter checks its input; an empty string is stored as given, and a later call overwrites
     * the earlier value.
     */
    fun clientType(clientType: String): BaseParamsBuilder {
        this.clientType = clientType
        return this
    }

    fun sdkEnv(sdkEnv: String): BaseParamsBuilder {
        this.sdkEnv = sdkEnv
        return this
    }

    fun sdkVersion(sdkVersion: String): BaseParamsBuilder {
        this.sdkVersion = sdkVersion
        return this
    }

    fun appId(appId: String): BaseParamsBuilder {
        this.appId = appId
        return this
    }

    fun appVersion(appVersion: String): BaseParamsBuilder {
        this.appVersion = appVersion
        return this
    }

    fun gameBiz(gameBiz: String): BaseParamsBuilder {
        this.gameBiz = gameBiz
        return this
    }

    fun packageName(packageName: String): BaseParamsBuilder {
        this.packageName = packageName
        return this
    }

    fun deviceFp(deviceFp: String): BaseParamsBuilder {
        this.deviceFp = deviceFp
        return this
    }

    fun deviceId(deviceId: String): BaseParamsBuilder {
        this.deviceId = deviceId
        return this
    }

    fun deviceName(deviceName: String): BaseParamsBuilder {
        this.deviceName = deviceName
        return this
    }

    fun deviceModel(deviceModel: String): BaseParamsBuilder {
        this.deviceModel = deviceModel
        return this
    }

    fun sysVersion(sysVersion: String): BaseParamsBuilder {
        this.sysVersion = sysVersion
        return this
    }

    /**
     * Each call builds a new BaseParams from the values at that moment, so later setter calls
     * leave params that were already built unchanged and the builder can be reused.
     */
    fun build() = BaseParams(
        clientType,
        sdkEnv,
        sdkVersion,
        appId,
        appVersion,
        gameBiz,
        packageName,
        this.deviceFp,
        deviceId,
        deviceName,
        deviceModel,
        sysVersion
    )
}
