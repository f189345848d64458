/*
 * Decides at game start whether the Porte account SDK is switched on. It reads a JSON config
 * string resource, checks the passport app id and env from ConfigCenter, then picks an A/B-test
 * block by the current runtime env. A cached A/B result in SharedPreferences is applied at once.
 * An async network request then refreshes it, and its callback can initialise Porte, save the new
 * result and notify the registered listener. onGameInitStart must run before isEnable, because
 * isEnable freezes isABTestOpen into isPassportEnable on its first call after each start, and
 * passportAppId reads that frozen value.
 */
package com.torvinor.module.passport.platform

import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.common.ComboInitResponseCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.PorteConfig
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.utilities.JsonHelper
import com.landaren.platform.utilities.PreferenceUtils
import java.util.ArrayList
import org.json.JSONObject

/**
 * 内部持有方法，负责执行调用Porte SDK
 *
 */
object PassportPlatformHandler {
    /**
     * Set by isEnable after its first evaluation so later calls return the frozen result;
     * onGameInitStart clears it so the next start is evaluated again.
     */
    private var isABTestLocked = false

    /**
     * A/B Test 总开关
     */
    internal var isABTestOpen = false

    /**
     * Holds "default_enable" from the config; isPorteLoginOpen also falls back to it when an A/B
     * result is empty, unparsable or has no loginType.
     */
    private var defaultPassportEnable = false

    /**
     * 是否开启可以使用Passport 账户转移
     */
    private var isPassportEnable = false

    /**
     * Called from the A/B response callback: onOpen only when the response opened Porte and Porte
     * is initialised, onClose when the response turned it off.
     */
    internal var abtestRespListener: IPassportABTestResponseListener? = null

    fun getPortePlatformVersion(): String {
        return "2.25.0"
    }

    /**
     * Synchronized so the lock check and its side effects (clearing the transfer flag, the Kibana
     * report) run once per reset of isABTestLocked, even under concurrent calls.
     */
    @Synchronized
    fun isEnable(): Boolean {
        if (!isABTestLocked) {
            //AB测试未开启时关闭账号转移功能
            if (!isABTestOpen) {
                // Persists false so a transfer flag stored in an earlier session is not acted on
                // while the test is off.
                setAccountsTransferStatus(false)

            }
            // If the async A/B response changes isABTestOpen after this point, isPassportEnable
            // keeps the old value until the next onGameInitStart and isEnable.
            isPassportEnable = isABTestOpen
            isABTestLocked = true
            ComboLog.i("passport_enable_result:[$isPassportEnable]")
            kibanaReport("is_enable", ext = hashMapOf("code" to isPassportEnable))
        }
        return isPassportEnable
    }

    fun passportAppId(): String {
        // Returns an empty string until isEnable has latched true.
        if (!isPassportEnable) {
            return ""
        }
        return ConfigCenter.currentConfig().passportAppId
    }

    fun registerABTestResponseListener(listener: IPassportABTestResponseListener) {
        abtestRespListener = listener
    }

    /**
     * 是否需要进行账号转移
     *
     * **true**：需要进行账户转移，**false**：不需要进行账户转移
     */
    fun setAccountsTransferStatus(status: Boolean) {
        // Uses the same preference file as the cached A/B results, under its own fixed key.
        PreferenceUtils.saveBoolean(
            ComboApplication.getContext(), "mdk_passport_sp", "account_transfer_key", status
        )
    }

    /**
     * 获取账户转移状态
     *
     * @return boolean
     */
    fun getAccountsTransferStatus(): Boolean {
        return PreferenceUtils.getBoolean(
            ComboApplication.getContext(), "mdk_passport_sp", "account_transfer_key"
        )
    }

    /**
     * 游戏启动时调用，加载AB测试配置并初始化Porte
     */
    fun onGameInitStart() {
        // Clears both flags so isEnable re-latches from this start's outcome rather than the
        // previous one.
        isABTestLocked = false
        isABTestOpen = false
        val porteConfigJson = getComboConfigValue("combo_porte_config_json")
        kibanaReport("load_combo_config", ext = hashMapOf("msg" to porteConfigJson))
        //无AB测试配置
        if (porteConfigJson.isEmpty()) {
            isABTestOpen = false
            return
        }
        try {
            val jsonObject = JSONObject(porteConfigJson)
            val sdkEnable: Boolean = jsonObject.optBoolean("enable", false)
            if (!sdkEnable) {
                isABTestOpen = false
                return
            }
            //校验passport参数
            val appId = ConfigCenter.currentConfig().passportAppId
            val env = ConfigCenter.currentConfig().passportEnv
            // Only env values 0..4 pass, the ones initPorteSDK maps explicitly; for example, env 5
            // is reported and leaves Porte off and uninitialised.
            if (appId.isEmpty() || env < 0 || env > 4) {
                kibanaReport("check_server_param", ext = hashMapOf("passport_app_id" to appId, "passport_env" to env))
                isABTestOpen = false
                return
            }
            defaultPassportEnable = jsonObject.optBoolean("default_enable", false)
            isABTestOpen = defaultPassportEnable
            val abTestArray = jsonObject.optJSONArray("abtest")

            // With no abtest entries, default_enable alone decides, and a failed initPorteSDK
            // turns the flag back off.
            if (abTestArray == null || abTestArray.length() <= 0) {
                //游戏运行环境要在 abTestArray 对应的模块配置 "enable_envs":["1","2"]
                if (isABTestOpen) {
                    isABTestOpen = initPorteSDK()
                }
                return
            }
            var currentABTestObject: JSONObject? = null
            // The first entry whose enable_envs list contains the current env as a string wins;
            // for example, env 2 matches ["1","2"]. Non-object entries are skipped.
            for (i in 0 until abTestArray.length()) {
                val testObj = abTestArray.optJSONObject(i) ?: continue
                val envStr = testObj.optString("enable_envs")
                //SDK业务环境在AB测试环境内
                val envList = JsonHelper.toList(envStr, String::class.java)
                if (envList.contains(ConfigCenter.currentConfig().env.toString())) {
                    currentABTestObject = testObj
                    break
                }
            }
            //未命中测试模块
            if (currentABTestObject == null) {
                if (isABTestOpen) {
                    isABTestOpen = initPorteSDK()
                }
                return
            }

            val abTestAppId = currentABTestObject.optString("app_id")
            val appKey = currentABTestObject.optString("app_key")
            val sceneId = currentABTestObject.optString("scene_id")
            var deviceId = SDKInfo.deviceId()
            // An empty device id is replaced by a fixed literal so the signature and cache key
            // still have a uid.
            if (deviceId.isEmpty()) {
                deviceId = "825454657684sdfgdfgtdgbfddgdgd546546545616"
            }
            //读取SharedPreferences缓存的AB测试结果
            val loadABTest = loadABTest(sceneId, deviceId)
            ComboLog.i("passport_abtest_cache:[$loadABTest]")
            kibanaReport("load_abtest_cache", ext = hashMapOf("msg" to loadABTest))

            var isPorteInit = false
            //缓存中已开启porte
            if (loadABTest) {
                isABTestOpen = initPorteSDK()
                if (!isABTestOpen) {
                    return
                }
                isABTestOpen = true
                isPorteInit = true
            }
            // The request is still sent when the cache said open, so the stored result is
            // refreshed for the next launch; the callback reassigns isABTestOpen.
            startABTestRequest(abTestAppId, appKey, sceneId, deviceId) {
                val cacheStr = it.configs.toString()
                isABTestOpen = cacheStr.isPorteLoginOpen()
                ComboLog.i("passport_abtest_response:[$isABTestOpen]")
                if (isABTestOpen) {
                    //已初始化过
                    if (isPorteInit) {
                        saveABTest(it.configId, deviceId, cacheStr)
                    } else {
                        //未初始化则先初始化
                        isABTestOpen = initPorteSDK()
                        if (isABTestOpen) {
                            saveABTest(it.configId, deviceId, cacheStr)
                        }
                    }
                    if (isABTestOpen) abtestRespListener?.onOpen()

                } else {
                    // A closed result is cached too, so the next launch's loadABTest reads it as
                    // closed unless loginType is empty, in which case the default applies.
                    saveABTest(it.configId, deviceId, cacheStr)
                    abtestRespListener?.onClose()
                }
            }
        } catch (e: Throwable) {
            //上报passport_init错误
            kibanaReport("passport_init", -1, ext = hashMapOf("msg" to e.stackTraceToString()))
            return
        }
    }

    fun initPorteSDK(): Boolean {
        try {
            val appId = ConfigCenter.currentConfig().passportAppId
            // Maps the validated env 0..4 to PorteEnv; any other value falls to DEV.
            val porteEnv = when (ConfigCenter.currentConfig().passportEnv) {
                0 -> PorteEnv.PRODUCT

                1 -> PorteEnv.PRE

                2 -> PorteEnv.UE

                3 -> PorteEnv.DEV

                4 -> PorteEnv.SANDBOX

                else -> PorteEnv.DEV
            }
            val config = PorteConfig(
                appId, porteEnv,            // porte所在环境
                SDKInfo.gameBiz(),  // 游戏标识
                "",  // 游戏版本
                "PORTE_CHANNEL_ID_PLACEHOLDER",    // 游戏渠道id
                ConfigCenter.runtimeConfig().taptapId(),  // taptap id
                SDKInfo.deviceId(),
                SDKInfo.getClientType().toString(),
                false
            )
            // Brackets Porte.setup with a performance action, ended as DEFAULT on success or
            // FAILURE in the catch.
            ComboInternal.performanceModule()?.onActionStart("PORTE_INIT", "LOCAL")
            Porte.setup(ComboApplication.getContext(), config)
            ComboInternal.performanceModule()?.onActionEnd("PORTE_INIT", "DEFAULT")
            ComboLog.i("passport_init_result: success")
            return true
        } catch (exception: Throwable) {
            kibanaReport("prote_init", -1, ext = hashMapOf("stage" to "failed", "msg" to exception.message))
            ComboInternal.performanceModule()?.onActionEnd("PORTE_INIT", "FAILURE")
            ComboLog.i("passport_init_result: failed")
            return false
        }
    }

    @Synchronized
    private fun loadABTest(configId: String, deviceId: String): Boolean {
        val cacheStr =
            PreferenceUtils.getString(ComboApplication.getContext(), "mdk_passport_sp", "${configId}_${deviceId}")
        //根据缓存的AB测试配置判断是否开启porte
        return cacheStr.isPorteLoginOpen()
    }


    @Synchronized
    fun saveABTest(configId: String?, deviceId: String, configStr: String) {
        ComboLog.i("passport_abtest_save:[$isABTestOpen]")
        kibanaReport("save_abtest_cache", ext = hashMapOf("msg" to isABTestOpen))
        PreferenceUtils.saveString(
            ComboApplication.getContext(), "mdk_passport_sp", "${configId}_${deviceId}", configStr
        )
    }

    /**
     * 判断AB测试的abTestValue是否打开了porte，公共方法
     */
    fun String?.isPorteLoginOpen(): Boolean {
        // Null or empty cache strings fall back to default_enable.
        if (this.isNullOrEmpty()) {
            return defaultPassportEnable
        }
        return try {
            // Only loginType "porte" opens Porte; any other non-empty value closes it, and parse
            // errors use the default.
            val type = JSONObject(this).optString("loginType")
            //loginType为空时使用默认值
            if (type.isNullOrEmpty()) defaultPassportEnable else type == "porte"
        } catch (ex: Exception) {
            ex.printStackTrace()
            defaultPassportEnable
        }
    }

    private fun startABTestRequest(
        appId: String, appKey: String, sceneId: String, userId: String, successAction: (abTestConfig: ABTestEntry) -> Unit
    ) {
        kibanaReport("request_abtest", ext = hashMapOf("stage" to "call", "app_id" to appId, "scene_id" to sceneId, "device_id" to userId))
        //获取AB TEST的sign算法： experiment_id=&scene_id=" + sceneId + "&uid=" + userId + "&key=" + appKey
        val key = "experiment_id=&scene_id=${sceneId}&uid=${userId}&key=${appKey}"
        val md5Key = MD5Utils.toMD5(key)
        //ABTEST 注册sdk 用户参数
        val buildParams: ArrayList<Map<String, String>> = ArrayList()
        buildParams.add(linkedMapOf("k" to "game_biz", "v" to ConfigCenter.currentConfig().gameBiz))
        buildParams.add(
            linkedMapOf(
                "k" to "client_type", "v" to ConfigCenter.runtimeConfig().load("client_type").toString()
            )
        )
        buildParams.add(linkedMapOf("k" to "device_model", "v" to DeviceUtils.getDeviceModel()))
        buildParams.add(linkedMapOf("k" to "os_version", "v" to DeviceUtils.getDeviceVersion()))

        val params = hashMapOf(
            "app_id" to appId, "app_sign" to md5Key, "uid" to userId, "scene_id" to sceneId, "params" to buildParams
        )
        // Takes the init lock before the async call; it is counted down here only if building or
        // enqueuing the request throws, and the exception is rethrown to onGameInitStart's catch.
        ComboInitResponseCallback.startLock()
        try {
            ComboNetClient.default().requestWithUrlId("abtestUrl").withRequestConfig {
                it.post(params)
            }.enqueue(
                PassportPlatformHandlerStartABTestRequestClosure2(
                    sceneId, successAction
                )
            )
        } catch (exception: Exception) {
            ComboInitResponseCallback.countDownLock()
            throw exception
        }
    }

    private fun getComboConfigValue(key: String): String {
        return try {
            val context = ComboApplication.getContext() ?: return ""
            // getIdentifier returns 0 for an unknown name, so getString throws
            // Resources.NotFoundException, which the catch turns into "".
            val id = context.resources.getIdentifier(key, "string", context.packageName.toString())
            context.resources.getString(id)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    internal fun kibanaReport(function: String, tkCode: Int = 0, tkMessage: String = "", ext: Map<String, Any?>? = null) {
        // Base keys come first, so ext entries with the same names, such as "module", override
        // them; this file passes tkCode -1 only for failures.
        val extra = hashMapOf<String, Any?>(
            "module" to "passport", "function" to function,
        )
        if (!ext.isNullOrEmpty()) {
            extra.putAll(ext)
        }
        KibanaDataReport.getInstance().alarm(tkCode, tkMessage, extra)
    }
}
