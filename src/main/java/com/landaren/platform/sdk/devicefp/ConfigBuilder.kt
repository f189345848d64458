/*
 * Collects Config fields through chained setters, each of which returns the same builder. Then
 * build copies the current values into a new Config.
 */
package com.landaren.platform.sdk.devicefp

class ConfigBuilder(private val appName: String) {

    /**
     * deviceId, sourceDeviceId and sdkVersion default to empty strings, so build yields empty
     * values rather than null unless null is passed.
     */
    var deviceId: String = ""
        private set

    var sourceDeviceId: String? = ""
        private set

    var sdkVersion: String? = ""
        private set

    /**
     * When not set, platform defaults to "2" and env to RELEASE.
     */
    var platform: String = "2"
        private set

    var env: Env = Env.RELEASE
        private set

    fun deviceId(deviceId: String): ConfigBuilder = apply {
        this.deviceId = deviceId
    }

    fun sourceDeviceId(sourceDeviceId: String?): ConfigBuilder = apply {
        this.sourceDeviceId = sourceDeviceId
    }

    fun sdkVersion(sdkVersion: String?): ConfigBuilder = apply {
        this.sdkVersion = sdkVersion
    }

    fun platform(platform: String): ConfigBuilder = apply {
        this.platform = platform
    }

    fun env(env: Env): ConfigBuilder = apply {
        this.env = env
    }

    /**
     * No values are checked. Calling build again after further setters yields a new Config with
     * the updated values.
     */
    fun build(): Config {

        return Config(
            appName,
            deviceId,
            platform,
            env,
            sourceDeviceId,
            sdkVersion,
        )
    }

}
