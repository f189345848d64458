/*
 * Stores the caller's game, language, device and environment details in SDKInfo and exposes them
 * through IInfoModuleInternal and through a string-keyed Dispatcher. The setters write into
 * SDKInfo.callerInfo. setEnvInfo and setEnvAndBizInfo update SDKInfo and then share
 * setEnvInternal, which passes the environment to ConfigCenter, SdkEnvironment, the device
 * fingerprint proxy and every combo module. It then registers an AB test callback for oversea
 * configs, pulls client config and starts the Kibana report. isSetEnv is shared state: once the
 * environment is set, setDomainPrefix stops accepting values, so any domain prefix has to be set
 * before the environment.
 */
package com.torvinor.framework.module.info

import android.app.Application
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.experimental.ABTestManager
import com.torvinor.framework.toIntSafely
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.SdkEnvironment
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IInfoModuleInternal
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.language.MultiRegionManager
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.tracer.ComboTracker
import com.landaren.platform.sdk.devicefp.IDeviceUniqueIdentifier
import org.json.JSONObject

object InfoModule : IInfoModuleInternal {
    /**
     * Becomes true at the end of the environment setup in setEnvInternal and is never reset here;
     * setDomainPrefix reads it to refuse late changes.
     */
    @JvmField
    var isSetEnv = false

    override fun setFullGameVersion(params: String?) {}

    fun updateLanguage(params: String?) {
        // A null argument falls back to "en" for oversea configs and "zh-cn" otherwise, and is
        // mapped through getInternalLangName before being stored.
        val lang = params ?: if (ConfigCenter.currentConfig().isOversea()) "en" else "zh-cn"
        SDKInfo.callerInfo.language = FontNameUtils.getInternalLangName(lang)
        // The language managers are only updated when a language was actually passed, so a null
        // call changes callerInfo alone; their completion callbacks are ignored.
        params?.let {
            MultiLangManager.setLanguage(ComboApplication.getContext(), params) { _, _ ->
            }
            if (ConfigCenter.currentConfig().isOversea()) {
                MultiRegionManager.setLanguage(ComboApplication.getContext(), params) { _, _ ->

                }
            }
        }
    }

    fun setDeviceId(params: String?) {
        // A null argument falls back to the ID read from the activity held by SDKConfig.
        SDKInfo.callerInfo.deviceId = params
            ?: DeviceUtils.getDeviceID(SDKConfig.getInstance().activity)
    }

    fun setEnvInfo(params: String?) {
        // setEnvInternal reads the environment back from SDKInfo.envInfo rather than from this
        // value, so SDKInfo must be updated first.
        val env = params.toIntSafely()
        SDKInfo.updateWithEnv(env)
        setEnvInternal()
    }

    fun setEnvAndBizInfo(env: Int, gameBiz: String) {
        SDKInfo.updateWithEnvAndGameBiz(env, gameBiz)
        setEnvInternal()
    }

    private fun setEnvInternal() {

        // ConfigCenter gets the environment and game biz here, before prodConfig is used further
        // down for the callback and the config pull.
        AbnormalCheck.init()
        val env = SDKInfo.envInfo.env
        ConfigCenter.setEnv(env, SDKInfo.gameBiz())
        SdkEnvironment.setEnv(env.toString())
        val deviceIdentifier: IDeviceUniqueIdentifier? = DeviceFPProxy.getInstance()
        if (deviceIdentifier != null) {
            deviceIdentifier.init(ComboApplication.getContext())
        }
        ModulesManager.comboModules().forEach {
            it.setEnvironment(env = SDKInfo.envInfo.env)
        }

        // Set before the config work below; from this point on, setDomainPrefix ignores new
        // values.
        isSetEnv = true

        /**
         * 如果是国际服，拉取异步abtest
         */
        if (ConfigCenter.currentConfig().isOversea()) {
            // The ready callback is registered before pullClientConfig is started.
            ConfigCenter.prodConfig()
                .registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {
                    override fun whenReady(config: Map<String, Any>) {
                        // hasFetchABTest is only set after a non-empty device ID is found, so an
                        // empty ID leaves it false and a later whenReady call can still fetch. A
                        // missing key gives null, which never equals "true", and the comparison is
                        // case-sensitive, so "TRUE" does not match.
                        if (!SDKInfo.hasFetchABTest) {
                            if (config["new_register_page_enable"]?.toString().equals("true")) {
                                if (SDKInfo.deviceId().isNullOrEmpty()) {
                                    LogUtils.i("cannot fetchABTestFromServer, deviceId is empty")
                                    return
                                } else {
                                    SDKInfo.hasFetchABTest = true
                                    ABTestManager.fetchABTestFromServer(
                                        "passportWebV2",
                                        SDKInfo.deviceId()
                                    )
                                }
                            }
                        }
                    }

                    // On failure nothing is fetched and the flag stays unchanged.
                    override fun whenFail(config: Map<String, Any>) {

                    }
                })
        }

        ConfigCenter.prodConfig().pullClientConfig(ComboApplication.getContext(),
            gameBiz = SDKInfo.gameBiz())

        //上传sdk埋点
        KibanaDataReport.getInstance().start()
    }

    override fun setGameParams(game: String?, gameBiz: String?) {
        // Null values are stored as empty strings, so the getters never see null.
        SDKInfo.callerInfo.game = game ?: ""
        SDKInfo.callerInfo.gameBiz = gameBiz ?: ""
    }

    fun setGameVersions(params: String?) {
        SDKInfo.callerInfo.gameVersion = params ?: ""
    }

    /**
     * Returns a JSON snapshot of android.os.Build fields; sdk_int is stored as a number and all
     * the others as strings.
     */
    fun getNativeDeviceInfo(): String {
        return JSONObject()
            .put("board", android.os.Build.BOARD)
            .put("bootloader", android.os.Build.BOOTLOADER)
            .put("brand", Build.BRAND)
            .put("device", android.os.Build.DEVICE)
            .put("display", android.os.Build.DISPLAY)
            .put("fingerprint", android.os.Build.FINGERPRINT)
            .put("id", Build.ID)
            .put("manufacturer", android.os.Build.MANUFACTURER)
            .put("model", android.os.Build.MODEL)
            .put("product", android.os.Build.PRODUCT)
            .put("sdk_int", android.os.Build.VERSION.SDK_INT)
            .put("type", android.os.Build.TYPE)
            .put("user", android.os.Build.USER)
            .toString()
    }

    override fun getDeviceId(): String {
        return SDKInfo.deviceId()
    }

    override fun getChannelId(): String {
        return SDKInfo.channelId.toString()
    }

    override fun getSubChannelId(): String {
        return SDKInfo.subChannelId().toString()
    }

    override fun getGame(): String {
        return SDKInfo.game()
    }

    override fun getGameBiz(): String {
        return SDKInfo.gameBiz()
    }

    override fun getGameTypeface(context: Context): Typeface? {
        return ComboFontManager.createTypeface(context)
    }

    override fun getMultiRegionLang(key: String): String {
        return MultiRegionManager.getString(key)
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null params becomes "", which is not valid JSON, so the catch yields an empty
            // object. optString then returns "" for any missing key.
            val args = params ?: ""
            val paramsJson = try {
                JSONObject(args)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_language" -> {
                    // The raw params is passed on, possibly null, so updateLanguage can apply its
                    // fallback language; the other branches receive the non-null args.
                    updateLanguage(params)
                }

                "set_game_version" -> {
                    setGameVersion(args)
                }

                "set_game_parameters" -> {
                    // For input {"game":"g"}, game becomes "g" and game_biz becomes "".
                    setGameParams(paramsJson.optString("game"), paramsJson.optString("game_biz"))
                }

                "set_domain_prefix" -> {
                    setDomainPrefix(args)
                }

                "web_view_animation_enable" -> {
                    setWebviewAnimationEnable(args)
                }

                "set_full_game_version" -> {
                    setFullGameVersion(args)
                }

                else -> {
                    // Unknown names are only reported when a callback index is given; a negative
                    // index drops the call silently.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "")
                            .callback(
                                IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                                "no such method: $functionName found in combo."
                            )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val args = params ?: ""
            val paramsJson = try {
                JSONObject(args)
            } catch (e: Exception) {
                JSONObject()
            }
            return when (functionName) {
                "get_output_port_type" -> {
                    this@InfoModule.getOutputPortType()
                }
                "get_native_device_info" -> {
                    this@InfoModule.getNativeDeviceInfo()
                }
                "get_channel_id" -> {
                    getChannelId()
                }
                "get_sub_channel_id" -> {
                    getSubChannelId()
                }
                "get_device_id" -> {
                    getDeviceId()
                }
                "get_device_fingerprint" -> {
                    getDeviceFingerprint()
                }
                "get_region_multiple_language" -> {
                    // The whole params string is used as the lookup key, not a JSON field.
                    this@InfoModule.getMultiRegionLang(args).toString()
                }

                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
                }
            }
        }
    }

    /**
     * 设置游戏版本
     * @param params 游戏版本
     */
    override fun setGameVersion(params: String?) {
        SDKInfo.callerInfo.gameVersion = params ?: ""
    }

    override fun setLanguage(lang: String) {

    }

    override fun setEnvironment(env: Int) {}

    override fun setDomainPrefix(params: String?) {
        // The prefix is locked once the environment has been set, so later calls are ignored.
        if (isSetEnv) {
            return
        }
        SDKInfo.callerInfo.domainPrefix = params ?: ""
    }

    /**
     * 设备唯一标识信息（设备指纹信息）
     */
    override fun getDeviceFingerprint(): String {
        // Returns "" when no fingerprint proxy exists or when obtain returns null.
        var result: String? = null
        val deviceIdentifier: IDeviceUniqueIdentifier? = DeviceFPProxy.getInstance()
        if (deviceIdentifier != null) {
            result = deviceIdentifier.obtain()
        }
        return result ?: ""
    }

    override fun getOutputPortType(): String {
        // Falls back to "Speaker" when the headset Bluetooth module is absent or reports null.
        return ComboInternal.headsetBlueToothModuleInternal()?.getOutputPortType() ?: "Speaker"
    }

    override fun setWebviewAnimationEnable(params: String?) {
        // Only the exact, case-sensitive string "true" enables the animation; null or any other
        // value disables it. The flag lives in the InfoModuleHandler singleton that the property
        // below reads.
        InfoModuleHandler.getInstance().webviewAnimationEnable = params == "true"
    }

    override val webviewAnimationEnable: Boolean
        get() = InfoModuleHandler.getInstance().webviewAnimationEnable

    override fun init(context: Application) {
        // BaseInfo is initialised before SDKInfo and the tracker are set up from the same
        // application context.
        BaseInfo.getInstance().init(context)
        //初始化CombosdkInfo
        SDKInfo.initSDKInfo(context)
        //埋点
        ComboTracker.init(context)
    }
}
