/*
 * Holds the SDK's process-wide configuration: the server environments from the asset
 * server_env_config.json, a RuntimeConfig built from runtime_config.json, the selected EnvConfig
 * and the shared ComboProdConfig. init must run first, because the lateinit fields and the toast
 * context are set only there. It loads the environment list before choosing the default
 * environment from it. setEnv later swaps only the selected environment. Lookups that miss show a
 * toast and fall back to the first listed environment.
 */
package com.landaren.combo.config

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaren.combo.utils.PackageAreaEnvUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object ConfigCenter {

    /**
     * Set only in init; a failed lookup before init throws UninitializedPropertyAccessException
     * when the toast reads it.
     */
    lateinit var applicationContext: Context
    var configs: List<EnvConfig> = ArrayList()
    lateinit var runtimeConfig: RuntimeConfig
    lateinit var currentConfig: EnvConfig
    /**
     * Created together with the object, so callers get the same instance before and after init,
     * which only fills it from the cache.
     */
    val prodConfig: ComboProdConfig = ComboProdConfig()
    //HOOK ----
    @JvmField
    var m__m: RuntimeDirector? = null

    fun init(context: Context) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, context)
        } else {
            // Assigned first because the loadConfig call below may show a toast that needs it.
            applicationContext = context
            // Must come before loadConfig, which searches this list; an empty list makes the
            // configs[0] fallback throw IndexOutOfBoundsException.
            configs = loadEnvConfiguration(context)
            runtimeConfig = loadRuntimeConfiguration(context)
            currentConfig = loadConfig(PackageAreaEnvUtils.getDefaultConfigEnv(context))
            prodConfig.init(context)
        }
    }

    private fun loadEnvConfiguration(context: Context): List<EnvConfig> {
        if (m__m?.isRedirect(1) == true) {
            return m__m?.invocationDispatch(1, this, context) as List<EnvConfig>
        } else {
            context.assets.open("server_env_config.json").bufferedReader().use {
                val json = it.readText()
                val gson = Gson()
                // The TypeToken carries the generic element type, so Gson builds EnvConfig objects
                // rather than maps.
                return gson.fromJson<List<EnvConfig>>(json, object : TypeToken<List<EnvConfig>>() {}.type)
            }
        }
    }

    private fun loadRuntimeConfiguration(context: Context): RuntimeConfig {
        if (m__m?.isRedirect(2) == true) {
            return m__m?.invocationDispatch(2, this, context) as RuntimeConfig
        } else {
            context.assets.open("runtime_config.json").bufferedReader().use {
                val json = it.readText()
                // The raw JSON text goes to RuntimeConfig unparsed.
                return RuntimeConfig(json)
            }
        }
    }

    fun setEnv(env: Int) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(3, this, env)
        } else {
            // Only currentConfig changes; prodConfig is neither reloaded nor pulled again.
            currentConfig = loadConfig(env)
        }
    }

    fun setEnv(env: Int, gameBiz: String) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, this, env, gameBiz)
        } else {
            currentConfig = loadConfig(env, gameBiz)
        }
    }

    /**
     * Returns the first entry with a matching env; with entries for env 1 and 2, loadConfig(3)
     * shows a toast and returns configs[0], the env 1 entry. A miss shows a Toast, which needs a
     * thread with a Looper.
     */
    fun loadConfig(env: Int): EnvConfig {
        if (m__m?.isRedirect(5) == true) {
            return m__m?.invocationDispatch(5, this, env) as EnvConfig
        } else {
            // apply runs on the nullable result and returns it unchanged, so the toast is only a
            // side effect and the elvis still picks the fallback.
            return configs.find { it.env == env }.apply {
                if (this == null) {
                    showErrorToast("cannot find env: $env in runtime configurations.")
                }
            } ?: configs[0]
        }
    }

    fun loadConfig(env: Int, gameBiz: String): EnvConfig {
        if (m__m?.isRedirect(6) == true) {
            return m__m?.invocationDispatch(6, this, env, gameBiz) as EnvConfig
        } else {
            // An empty gameBiz matches on env alone.
            if (gameBiz.equals("")) {
                return loadConfig(env)
            } else {
                // Both env and gameBiz must match. A miss falls back to configs[0], not to an
                // entry that has the same env under another biz.
                return configs.find { it.env == env && it.gameBiz == gameBiz }
                    .apply {
                        if (this == null) {
                            showErrorToast("cannot find env=$env && biz=$gameBiz in runtime configurations.")
                        }
                    } ?: configs[0]
            }
        }
    }

    /**
     * Throws if called before init, because currentConfig is lateinit.
     */
    fun currentConfig(): EnvConfig {
        if (m__m?.isRedirect(7) == true) {
            return m__m?.invocationDispatch(7, this, *ArrayHelper.EMPTY) as EnvConfig
        } else {
            return this.currentConfig
        }
    }

    fun configurations(): List<EnvConfig> {
        if (m__m?.isRedirect(8) == true) {
            return m__m?.invocationDispatch(8, this, *ArrayHelper.EMPTY) as List<EnvConfig>
        } else {
            return this.configs
        }
    }

    fun runtimeConfig(): RuntimeConfig {
        if (m__m?.isRedirect(9) == true) {
            return m__m?.invocationDispatch(9, this, *ArrayHelper.EMPTY) as RuntimeConfig
        } else {
            return this.runtimeConfig
        }
    }

    fun prodConfig(): ComboProdConfig {
        if (m__m?.isRedirect(10) == true) {
            return m__m?.invocationDispatch(10, this, *ArrayHelper.EMPTY) as ComboProdConfig
        } else {
            return this.prodConfig
        }
    }

    private fun showErrorToast(message: String) {
        if (m__m?.isRedirect(11) == true) {
            m__m?.invocationDispatch(11, this, message)
        } else {
            Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
        }
    }
}
