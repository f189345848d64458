/*
 * Routes string-named calls from the combo bridge to setters for device id, environment, game biz,
 * language and volume, and also serves as the init-time dispatch interface. Dispatcher.invoke
 * matches the function name and passes the raw params string to the matching setter. Most setters
 * forward to InfoModule, the notice or WebView internals, or every registered combo module.
 * invokeReturn matches no names, and init, setEnvironment and setLanguage do nothing.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.module.info.InfoModule
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.FontNameUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IInitDispatchModule
import org.json.JSONException
import org.json.JSONObject

object DispatchModule : IInitDispatchModule {
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become an empty string, so each setter receives non-null text.
            val nonNullParams = params ?: ""
            val paramsObj = try {
                JSONObject(nonNullParams)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_env_and_gamebiz" -> setEnvironmentAndGameBizForInvoke(nonNullParams)
                "set_device_id" -> setDeviceId(nonNullParams)
                "set_language" -> setLanguageForInit(nonNullParams)
                "set_volume" -> setVolume(nonNullParams)
                "set_env" -> setEnvironmentForInit(nonNullParams)

                else ->
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                            "no such method: $functionName found in combo."
                        )
                    }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val nonNullParams = params ?: ""
            val paramsObj = try {
                JSONObject(nonNullParams)
            } catch (e: Exception) {
                JSONObject()
            }
            // For functionName "foo" this gives ret "-10" and a msg ending in
            // com.torvinor.framework.DispatchModule$Dispatcher, the nested object's JVM name.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }
    }

    override fun setDeviceId(params: String?) {
        InfoModule.setDeviceId(params)
    }

    override fun setEnvironmentForInit(params: String?) {
        // Start and end calls are paired under the "SET_ENV" key to time the update; if the
        // performance module is null, the update still runs without timing.
        ComboInternal.performanceModule()?.onActionStart(
            "SET_ENV",
            "LOCAL"
        )
        InfoModule.setEnvInfo(params)
        ComboInternal.performanceModule()?.onActionEnd("SET_ENV")
    }

    fun setEnvironmentAndGameBizForInvoke(params: String?) {
        // 设置环境和game_biz
        try {
            // Expects JSON such as {"env":"2","game_biz":"x"}, which results in
            // setEnvAndBizInfo("2".toIntSafely(), "x"). A missing key or non-JSON text throws
            // JSONException, which is logged and leaves InfoModule unchanged.
            val obj = JSONObject(params ?: "")
            val env = obj.getString("env")
            val gameBiz = obj.getString("game_biz")
            InfoModule.setEnvAndBizInfo(env.toIntSafely(), gameBiz)
        } catch (e: JSONException) {
            ComboLog.e("info_set_env_and_gamebiz is not the type of json", e)
        }
    }

    override fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String) {
        InfoModule.setEnvAndBizInfo(env, gameBiz)
    }

    override fun setLanguageForInit(lang: String?) {
        // A null language is ignored. Otherwise the name is converted once, and InfoModule gets it
        // before each combo module does.
        if (lang == null) return
        val internalLangName = FontNameUtils.getInternalLangName(lang)
        InfoModule.updateLanguage(internalLangName)
        ModulesManager.comboModules().forEach {
            it.setLanguage(internalLangName)
        }
    }

    override fun setVolume(params: String?) {
        // The notice module gets the raw string, while the WebView gets it converted to an int.
        ComboInternal.noticeInternal()?.setVolume(params)
        ComboInternal.webViewInternal()?.setWebViewVolume(params.toIntSafely())
    }

    /**
     * Init, setEnvironment and setLanguage are interface overrides with empty bodies; environment
     * and language go through the ForInit and invoke paths above.
     */
    override fun init(context: Application) {

    }

    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {
    }
}
