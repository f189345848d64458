/*
 * Starts the Elekto hot-patch runtime at most once per isInit cycle, gated by a stored preference
 * and a remote config flag, and lets callers turn it on or off later. init loads the app id, then,
 * unless the preference was saved as false, waits for the production config and calls initElekto
 * when "hotfix_config" reads "true". initElekto builds the patch supervisor and reporter,
 * initializes Elekto, sets isInit and asks Elekto to install a patch. enableHotfix, reached
 * directly or through the Dispatcher's "func_enable" call, either reuses initElekto or uninstalls
 * the patch and clears isInit.
 */
package com.torvinor.hotfix

import android.app.Application
import android.content.Context
import android.util.Log
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IHotfixModuleInternal
import com.landaren.hotfix.runtime.Elekto
import com.landaren.hotfix.runtime.ElektoConfig
import com.landaren.hotfix.runtime.event.IReport
import com.landaren.hotfix.runtime.patch.supervisor.PlatPatchSupervisor
import org.json.JSONObject

object HotfixModule : IHotfixModuleInternal {

    const val ELEKTO_FUNC_ENABLE = "func_enable"
    const val ELEKTO_SP_KEY = "elekto_enable_key"
    const val ELEKTO_APP_ID = "elekto_app_id"

    @Volatile
    @JvmField
    var isInit = false

    @JvmField
    var env = "release"
    @JvmField
    var appId = 1953442255

    override fun init(context: Application) {
        prepareConfig()

        // A missing key counts as enabled, so a first run goes ahead; only a false saved by
        // enableHotfix(false) skips the config wait.
        if (!PreferenceTools.contaisKey(context, ELEKTO_SP_KEY) || PreferenceTools.getBoolean(context, ELEKTO_SP_KEY)) {
            ConfigCenter.prodConfig().registerConfigReadyCallback(object : ComboProdConfig.IConfigReadyCallback {

                override fun whenReady(config: Map<String, Any>) {
                    // A missing entry becomes the string "null" here, so hotfix starts only when
                    // the value prints as "true", whether it is a Boolean or a String.
                    if (config["hotfix_config"].toString() == "true") {
                        initElekto(context)
                    }
                }

                override fun whenFail(config: Map<String, Any>) {
                }

            })
        }

    }

    /**
     * Only codes 0 and 6 change env, and other codes keep the current value; initElekto reads env,
     * so a change after init has no effect until the next initElekto run.
     */
    override fun setEnvironment(env: Int) {
        when (env) {
            0 -> this.env = "release"
            6 -> this.env = "dev"
        }
    }

    override fun setLanguage(lang: String) {
    }

    /**
     * Clearing isInit on disable lets a later enable run initElekto again; the saved flag decides
     * whether the next init waits for config.
     */
    fun enableHotfix(enable: Boolean) {
        if (enable) {
            val context = ComboApplication.getContext()
            initElekto(context)
            PreferenceTools.saveBoolean(ComboApplication.getContext(), ELEKTO_SP_KEY, true)
        } else {
            if (isInit) {
                Elekto.instance().uninstallPatch()
            }
            isInit = false
            PreferenceTools.saveBoolean(ComboApplication.getContext(), ELEKTO_SP_KEY, false)
        }
    }

    private fun prepareConfig() {
        // A null result keeps the default appId.
        ConfigCenter.runtimeConfig().load(ELEKTO_APP_ID)?.apply {
            appId = toInt()
        }
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            val _params = params.orEmpty()
            // Null or malformed params become an empty object, so optBoolean("enable") returns
            // false: for example, "func_enable" with null params disables hotfix.
            val jsonObject = try {
                JSONObject(_params)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                ELEKTO_FUNC_ENABLE -> {
                    enableHotfix(jsonObject.optBoolean("enable"))
                }
                else -> {
                    // A negative index means the caller expects no callback.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "").callback(
                            IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val _params = params.orEmpty()
            val jsonObject = try {
                JSONObject(_params)
            } catch (e: Exception) {
                JSONObject()
            }

            // Every function name gets this "-10" reply naming the Dispatcher class.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }

    /**
     * Returns null before Elekto is initialized or when it has no current patch.
     */
    override fun getPatchVersion(): String? {
        return if (Elekto.instance().hasInit()) {
            Elekto.instance().currentPatch()?.version()
        } else null
    }

    internal fun initElekto(context: Context) {
        // isInit is set only after Elekto.init, so a repeat call returns here instead of
        // initializing twice.
        if (isInit) return
        ComboInternal.performanceModule()?.onActionStart("HOTFIX_INIT", "LOCAL")
        Log.d("elekto", "init elekto")
        val supervisor = PlatPatchSupervisor(
            context, env, appId, SDKInfo.game(),
            SDKInfo.getChannelId().toString(), SDKInfo.deviceId(), SDKInfo.getComboVersion()
        )
        val config = ElektoConfig.Builder(context)
            .registerPatchSupervisor(supervisor)
            .registerReporter(IReport { event, detail ->
                Log.d("elekto", "code: ${event.code}, detail: $detail")
                HotfixReporter.reportHotfixEvent(event, detail)
            })
            .build()
        Elekto.instance().init(config)
        isInit = true
        // The install result is only logged; isInit is already true whatever code comes back.
        Elekto.instance().delegateInstallPatch(object : Elekto.IPatchInstallCallback {
            override fun onResult(resultCode: Int) {
                Log.d("elekto", "apply result: $resultCode")
            }
        })
        ComboInternal.performanceModule()?.onActionEnd("HOTFIX_INIT")
    }

}
