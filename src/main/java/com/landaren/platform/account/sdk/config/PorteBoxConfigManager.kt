/*
 * Keeps the box configuration in memory, seeded from a preferences cache on first access and
 * replaced whenever fetch parses a response. fetch clears a shared volatile ready flag before its
 * request and sets it again when the request succeeds or fails. waitBoxConfig polls that flag to
 * run a callback on the main thread. checkManufacturer reads the current config to decide whether
 * this device's maker, and for two makers its MIUI version, is blacklisted.
 */
package com.landaren.platform.account.sdk.config

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.simpleSubscribe
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.JsonHelper
import com.landaren.platform.utilities.PreferenceUtils
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * @Description box配置的拉取与缓存
 */
object PorteBoxConfigManager {

    private const val HOST_DEV = "https://dev-static.sdk.example/"
    private const val HOST_SANDBOX = "https://sandbox-static.sdk.example/"
    private const val HOST_PRODUCT = "https://static.sdk.example/"

    private const val SP_NAME = "porte_box_config"
    private const val BOX_KEY = "configs"

    /**
     * Null until the cache or a successful fetch supplies a config; obtain returns it as is.
     */
    private var porteBoxConfig: PorteBoxConfig? = null
    private val SPECIAL_MANUFACTURER = setOf("xiaomi", "blackshark")

    /**
     * Runs once on first access to the object; if the application context is not set yet, nothing
     * is loaded and the config stays null until fetch succeeds.
     */
    init {
        val config =
            PorteInfo.applicationContext?.let {
                PreferenceUtils.getString(
                    it,
                    SP_NAME,
                    BOX_KEY
                )
            }
        if (!config.isNullOrEmpty()) {
            porteBoxConfig = JsonHelper.fromJSON(config, PorteBoxConfig::class.java)
        }
    }

    // 标记box配置是否加载完成
    @Volatile
    private var configReady = false

    /**
     * Polls configReady every 200 ms and posts block to the main looper once ready or once
     * costTime reaches waitTimeOut, so block runs even if no config arrives. Waits round up to 200
     * ms steps: with waitTimeOut 500 it sleeps at 0, 200 and 400, about 600 ms. If fetch never
     * ran, the full timeout always passes.
     */
    fun waitBoxConfig(block: () -> Unit, waitTimeOut: Long) {
        var costTime = 0L
        val thread = Thread {
            // 每200ms检查一次，直到配置加载完成或超时
            while (costTime < waitTimeOut && !configReady) {
                Thread.sleep(200)
                costTime += 200
            }
            Handler(Looper.getMainLooper()).post {
                // 在主线程执行回调
                block()
            }
        }
        thread.start()
    }

    fun obtain(): PorteBoxConfig? {
        return porteBoxConfig
    }

    /**
     * Any blacklist, match or version miss yields null, and so does any thrown error, which also
     * sends an alarm.
     */
    fun checkManufacturer(): ManufacturerCheckResult? {
        try {
            val boxConfig = obtain()
            val blackList = boxConfig?.getPhoneBlackList
            PorteH5logUtils.report(
                "box",
                "check_manufacturer",
                hashMapOf("stage" to "call", "msg" to blackList?.toString())
            )
            blackList?.disabledManufacturer?.let { list ->
                val currentManufacturer = Build.MANUFACTURER.lowercase()
                PorteLogUtils.i("manufacturer: $currentManufacturer")

                // Takes the first entry equal to the lowercased device maker ignoring case, so
                // "Xiaomi" matches a "XIAOMI" entry; later duplicates are ignored.
                val matchConfig = list.filter {
                    currentManufacturer.compareTo(it.manufacturer, true) == 0
                }.firstOrNull()

                return if (matchConfig != null) {
                    // 特定的厂商 小米的需要判断版本
                    if (SPECIAL_MANUFACTURER.contains(currentManufacturer)) {
                        val version = DeviceUtils.getSystemProperty("ro.miui.ui.version.name")
                        PorteLogUtils.i("miui version: $version")
                        PorteH5logUtils.report(
                            "box",
                            "check_manufacturer",
                            hashMapOf("stage" to "check_miui", "msg" to version)
                        )
                        // For xiaomi or blackshark a match counts only if the
                        // ro.miui.ui.version.name value is listed; a null disabledVersions list
                        // never matches.
                        if (matchConfig.disabledVersions?.contains(version) == true) {
                            ManufacturerCheckResult(true, matchConfig.timeout)
                        } else {
                            null
                        }
                    } else {
                        ManufacturerCheckResult(true, matchConfig.timeout)
                    }
                } else {
                    null
                }
            }
        } catch (e: Throwable) {
            PorteH5logUtils.alarm(
                "box",
                "check_manufacturer",
                -1,
                e.message.toString()
            )
            e.printStackTrace()
        }

        return null
    }

    internal fun fetch(env: PorteEnv) {
        // Any env other than DEV or SANDBOX uses the production host.
        val host = when (env) {
            PorteEnv.DEV -> HOST_DEV
            PorteEnv.SANDBOX -> HOST_SANDBOX
            else -> HOST_PRODUCT
        }
        // Returning here skips resetting configReady, so the flag keeps its previous value.
        val service = HttpUtils.create(ConfigApiService::class.java, host) ?: return
        // Cleared before the request so waitBoxConfig callers keep waiting until this fetch ends.
        configReady = false
        val observable = service.getKibanaConfig(
            appId = PorteInfo.appId,
            clientType = PorteInfo.clientType
        ).dispatchDefault().timeout(3, TimeUnit.SECONDS)

        observable.simpleSubscribe({
            // The payload's vals field is itself a JSON string of the config; a parse failure
            // leaves this empty and keeps the previous config.
            var configStr = ""
            try {
                configStr =
                    JSONObject(it.data.toString())
                        .optString("vals")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (configStr.isNotEmpty()) {
                val config =
                    JsonHelper.fromJSON(configStr, PorteBoxConfig::class.java)

                // Only a parsed config replaces the in-memory one and is written to the cache that
                // init reads.
                if (config != null) {
                    porteBoxConfig = config
                    PorteInfo.applicationContext?.let { context ->
                        PreferenceUtils.saveString(
                            context,
                            SP_NAME,
                            BOX_KEY,
                            JsonHelper.toJSONString(porteBoxConfig)
                        )
                    }
                }
            }
            // Set on both success and error so waiters are released however the fetch ends.
            configReady = true
        }, {
            PorteLogUtils.reportWarning(it.message)
            configReady = true
        })
    }
}
