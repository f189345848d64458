/*
 * Holds process-wide SDK identity and environment values and resolves them for callers.
 * initSDKInfo must run first: it loads the environment config chosen for the package, reads
 * runtime extensions with fallback defaults, records versions and orientation, reads the device ID
 * and assigns envInfo. The resolving getters, such as game(), deviceId(), domainPrefix() and
 * gameBiz(), return a non-empty value set on callerInfo and otherwise the one loaded from config.
 * The update methods switch environment later, rewriting envInfo and callerInfo.gameBiz together.
 */
package com.landaren.combo.info

import android.content.Context
import android.content.pm.ActivityInfo
import android.text.TextUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.config.EnvConfig
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.utils.PackageAreaEnvUtils
import java.net.URLEncoder
import java.util.Locale

object SDKInfo {

    /**
     * Reading this before initSDKInfo or an update method assigns it throws
     * UninitializedPropertyAccessException.
     */
    @get:JvmName("envInfo")
    lateinit var envInfo: EnvInfo
        private set

    @Volatile
    var hasFetchABTest: Boolean = false

    private lateinit var game: String

    /**
     * Fields start empty so priorityValue falls back to the loaded values until a caller fills
     * them. The language is fixed once, when the object is first initialized, from the current
     * config's oversea flag.
     */
    @get:JvmName("callerInfo")
    val callerInfo: CallerInfo = CallerInfo(
        gameVersion = "",
        game = "",
        accountId = "",
        deviceId = "",
        language = if (ConfigCenter.currentConfig().isOversea()) {
            "en"
        } else {
            "zh-cn"
        },
        domainPrefix = "",
        gameBiz = ""
    )


    @get:JvmName("clientType")
    var clientType: Int = 2
        private set
    @get:JvmName("channelId")
    var channelId: Int = 1
        private set

    private var subChannelId: Int = 1

    private var gameBiz: String = ""
    private var domainPrefix: String = ""

    private var deviceId: String = ""

    private var currentPackageArea: String = "cn"

    // sdk orientation
    var orientation = 0
        private set

    @get:JvmName("portePlatformVersion")
    var portePlatformVersion: String? = null
        private set

    @get:JvmName("payPlatformVersion")
    var payPlatformVersion: String? = null
        private set

    @get:JvmName("comboVersion")
    var comboVersion: String = "0.0.0"
        private set

    @get:JvmName("channelVersion")
    var channelVersion: String = ""
        private set

    // The Java-style getters Kotlin callers use.
    fun getEnvInfo() = envInfo
    fun getCallerInfo() = callerInfo
    fun getClientType() = clientType
    fun getChannelId() = channelId
    fun getPortePlatformVersion() = portePlatformVersion
    fun getPayPlatformVersion() = payPlatformVersion
    fun getComboVersion() = comboVersion
    fun getChannelVersion() = channelVersion

    fun initSDKInfo(ctx: Context) {
        val env = PackageAreaEnvUtils.getDefaultConfigEnv(ctx)

        val config = ConfigCenter.loadConfig(env)
        val runtimeConfig = ConfigCenter.runtimeConfig()

        comboVersion = "2.25.0"
        payPlatformVersion = ComboInternal.payPlatformInternal()?.getPayPlatformVersion()
        portePlatformVersion = ComboInternal.passportPlatformInternal()?.getPortePlatformVersion()

        // A missing extension gives 1, but a non-numeric value makes toInt throw and aborts the
        // rest of initialization.
        channelId = runtimeConfig.extensionValue("channel_id")?.toInt() ?: 1

        domainPrefix = config.domainPrefix ?: ""
        gameBiz = config.gameBiz
        orientation = if (!config.horizontal) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        clientType = runtimeConfig.load("client_type")?.toInt() ?: 2
        subChannelId = runtimeConfig.extensionValue("sub_channel_id")?.toInt() ?: 1

        initDeviceId(ctx)

        game = ConfigCenter.runtimeConfig().game()

        // Falls back to comboVersion, so this must stay after comboVersion is assigned above.
        channelVersion = ConfigCenter.runtimeConfig().extensionValue("channel_version") ?: comboVersion

        envInfo = config.toEnvInfo()

        // If the app has no combo_sdk_area string, getIdentifier returns 0 and getString throws;
        // the catch keeps currentPackageArea at "cn".
        try {
            val res = ctx.resources
            val area = ctx.packageName
            val resId = res.getIdentifier("combo_sdk_area", "string", area.toString())
            currentPackageArea = res.getString(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initDeviceId(ctx: Context) {
        deviceId = DeviceUtils.getDeviceID(ctx.applicationContext)
    }

    fun updateWithEnv(env: Int) {
        val envConfig = ConfigCenter.loadConfig(env)
        callerInfo.gameBiz = envConfig.gameBiz
        this.envInfo = envConfig.toEnvInfo()
    }

    /**
     * Unlike updateWithEnv, the given gameBiz is used both for callerInfo and to pick the config,
     * rather than the gameBiz stored in the config.
     */
    fun updateWithEnvAndGameBiz(env: Int, gameBiz: String) {
        callerInfo.gameBiz = gameBiz
        this.envInfo = envInfoByEnvAndGameBiz(env, gameBiz)
    }

    fun envInfoByEnvAndGameBiz(env: Int, gameBiz: String): EnvInfo {
        val envConfig = ConfigCenter.loadConfig(env, gameBiz)
        return envConfig.toEnvInfo()
    }

    /**
     * 获取目标game，优先获取默认的传参
     */
    fun targetGame(): String {
        return priorityValue(callerInfo.game, game)
    }

    /**
     * 返回deviceId，结果会进行urlEncode
     *
     */
    fun deviceId(): String {
        // The value is URL-encoded so it can go into request parameters as is.
        return URLEncoder.encode(
            priorityValue(callerInfo.deviceId, deviceId)
        )
    }

    fun domainPrefix(): String {
        return priorityValue(callerInfo.domainPrefix, domainPrefix)
    }

    fun gameBiz(): String {
        return priorityValue(callerInfo.gameBiz, gameBiz)
    }

    /**
     * 优先取默认的传参
     */
    fun game(): String {
        return priorityValue(callerInfo.game, game)
    }

    /**
     * A value of 1, also the default when the extension is missing, is treated as unset and
     * replaced by the package-area channel. For example, with no sub_channel_id and area "os" the
     * result is 0, while sub_channel_id "5" gives 5.
     */
    fun subChannelId(): Int {
        return if (subChannelId == 1) {
            officialPackageChannelId()
        } else {
            subChannelId
        }
    }

    /**
     * 返回当前Locale的ISO3国家码
     */
    fun countryCode(): String {
        val locale = Locale.getDefault()
        return locale.isO3Country
    }

    /**
     * 取当前sdk中的area信息，通过area信息获取到包的官服
     * os: 0
     * 其他: 1
     */
    private fun officialPackageChannelId(): Int {
        if ("os" == currentPackageArea) {
            return 0
        }
        return 1
    }

    private fun EnvConfig.toEnvInfo(): EnvInfo = EnvInfo(
        env = env,
        appId = appId,
        appKey = appKey
    )

    /**
     * With the default accept, the first argument wins only if it is a non-empty String. For any
     * other type it is never accepted, so value is returned. For example, callerInfo.game "" and
     * game "g1" yields "g1".
     */
    private fun <T> priorityValue(
        default: T,
        value: T,
        accept: (T) -> Boolean = {
            if (it is String) !TextUtils.isEmpty(it)
            else false
        }
    ): T {
        if (accept(default)) {
            return default
        }
        return value
    }

    /**
     * 根据gameBiz的前缀判断是否为nap
     */
    val isNap: Boolean
        /**
         * The JVM name keeps this getter from clashing with the isNap() function below.
         */
        @JvmName("isNapValue") get() = isNap()

    /**
     * The check is case-insensitive, so a gameBiz of "NAP_cn" becomes "nap_cn" and returns true.
     */
    fun isNap(): Boolean {
        val gameBiz = gameBiz().lowercase()
        return gameBiz.isNotEmpty() && gameBiz.startsWith("nap_")
    }
}
