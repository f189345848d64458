/*
 * Configures and starts the Astrolabe APM library from string commands, keeping the settings it
 * needs in mutable fields. The host first calls init to store the Application. The nested
 * Dispatcher then maps command names with JSON or raw-string parameters onto the module's methods.
 * "config" fills the fields through initConfig, partly from the app's string resources. "start"
 * then builds Astrolabe.ConfigParams from those fields, adds plugins chosen by its JSON and
 * initialises Astrolabe once. Each method first offers its call to a RuntimeDirector under a fixed
 * index and skips its own body when that call is redirected.
 */
package com.landaren.combo.module.apm

import android.app.Application
import com.torvinor.support.base.Tools
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.astrolabe.core.Astrolabe
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.module.apm.params.APMPluginConfig
import com.landaren.combo.module.apm.params.GameLogReportParam
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

object AstrolabeModule : IAPMModule {

    /**
     * Indices for the module's own methods run from 0 (initConfig) to 18 (getAPMComboConfigValue);
     * Dispatcher keeps a separate director with its own indices 0 and 1.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * appId and appSecret are read from string resources by initConfig; start uses "" while they
     * are still null.
     */
    @JvmField
    var appId: String? = null
    @JvmField
    var appSecret: String? = null
    /**
     * compileType and area are set by initConfig; if it has not run, start uses RELEASE and CN.
     */
    @JvmField
    var compileType: Astrolabe.CompileType? = null
    @JvmField
    var appVersion: String? = null
    @JvmField
    var area: Astrolabe.AREA? = null
    @JvmField
    var symbolId: String? = null
    /**
     * Set true by start only after Astrolabe.init returns; while true, further start calls just
     * log and return. No method here clears it.
     */
    @JvmField
    var isStart = false

    /**
     * Stored by init; while null, start does nothing and resource lookups return "".
     */
    @JvmField
    var context: Application? = null
    /**
     * Copied from the "use_device_name" flag by initConfig (false when absent) and passed to
     * ConfigParams in start.
     */
    @JvmField
    var useDeviceName: Boolean = false

    /**
     * Entry point for named commands: invoke routes one command to a module method and returns
     * nothing, while invokeReturn answers every name with a not-found result.
     */
    object Dispatcher : IComboDispatcher {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(functionName: String, params: String?, index: Int) {
            if (runtimeDirector?.isRedirect(0) == true) {
                runtimeDirector?.invocationDispatch(0, this, functionName, params, index)
                return
            }
            // Null params become "", and text that is not a JSON object gives an empty JSONObject,
            // so the opt lookups below return "" or false instead of throwing; params "abc" makes
            // "config" run with every value empty.
            val p = params ?: ""
            val json = try { JSONObject(p) } catch (e: Exception) { JSONObject() }

            when (functionName) {
                "config" -> {
                    this@AstrolabeModule.initConfig(
                        json.optString("game_version"),
                        json.optString("symbol_id"),
                        json.optString("a_id"),
                        json.optString("user_id"),
                        json.optString("user_device_id"),
                        json.optBoolean("use_device_name"),
                    )
                }

                "start" -> {
                    // start, gamelog_report, the crash and ANR commands and the three setters
                    // receive the raw params string, not the parsed object, so set_aid with params
                    // "123" sets the account id to "123".
                    this@AstrolabeModule.start(p)
                }

                "gamelog_report" -> {
                    this@AstrolabeModule.gamelogReport(p)
                }

                "crash_in_java" -> {
                    this@AstrolabeModule.crashInJava(p)
                }

                "make_anr" -> {
                    this@AstrolabeModule.makeANR(p)
                }

                "crash_add_custom_key_value" -> {
                    // A missing "value" reaches setCustomKey as null.
                    this@AstrolabeModule.setCustomKey(json.optString("key"), json.opt("value"))
                }
                "crash_delete_unsent_dump" -> {
                    this@AstrolabeModule.deleteUnsentReports()
                }
                "set_aid" -> {
                    this@AstrolabeModule.setAid(p)
                }
                "set_uid" -> {
                    this@AstrolabeModule.setUid(p)
                }
                "set_user_device_id" -> {
                    this@AstrolabeModule.setUserDeviceId(p)
                }


                else -> {
                    // With a negative index an unknown name is ignored silently; otherwise the
                    // callback for that index gets INVOKE_NO_SUCH_METHOD.
                    if (index >= 0) {
                        DefaultInvokeCallback(
                            index,
                            ""
                        ).callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            if (runtimeDirector?.isRedirect(1) == true) {
                return runtimeDirector?.invocationDispatch(1, this, functionName, params) as String
            }
            val p = params ?: ""
            val json = try { JSONObject(p) } catch (e: Exception) { JSONObject() }

            // Whatever the name, the result carries ret "-10"; "foo" gives {"ret":"-10","msg":"no
            // such method: foo found in
            // com.landaren.combo.module.apm.AstrolabeModule$Dispatcher"}, using the JVM name of
            // the nested object.
            return ""
                .plus("{\"ret\":\"")
                .plus("-10")
                .plus("\",\"msg\":\"no such method: ")
                .plus(functionName)
                .plus(" found in ")
                .plus(this.javaClass.name)
                .plus("\"}")
        }

    }

    /**
     * Reads a string resource by name from the app's own package. Returns "" when context is null
     * or when the lookup throws, as when getIdentifier finds no resource, returns 0 and
     * getString(0) fails.
     */
    private fun getAPMComboConfigValue(key: String): String {
        if (runtimeDirector?.isRedirect(18) == true) {
            return runtimeDirector?.invocationDispatch(18, this, key)
                    as String
        }
        var value = ""
        try {
            val appContext = context?: return value
            val id = appContext.resources.getIdentifier(key, "string", appContext.packageName.toString())
            value = appContext.resources.getString(id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return value
    }

    /**
     * Must run after init, since the four resource reads need context. The three ids reach
     * Astrolabe only when non-empty, so a "config" without them keeps earlier values, unlike
     * setAid, setUid and setUserDeviceId, which also assign an empty string.
     */
    fun initConfig(
        version: String?,
        sId: String?,
        aid: String?,
        uid: String?,
        userDeviceId: String?,
        useDeviceName: Boolean,
    ) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, version, sId, aid, uid, userDeviceId, useDeviceName)
            return
        }
        appVersion = version
        symbolId = sId
        appId = getAPMComboConfigValue("symbol_upload_plugin_appId")
        appSecret = getAPMComboConfigValue("symbol_upload_plugin_appSecret")
        // Only the exact value "cn" selects CN; anything else, including a missing resource read
        // as "", selects OS.
        area = if (getAPMComboConfigValue("symbol_upload_plugin_area") == "cn") Astrolabe.AREA.CN else Astrolabe.AREA.OS
        // Likewise only "debug" selects DEBUG; every other value gives RELEASE.
        compileType = if (getAPMComboConfigValue("symbol_upload_plugin_env") == "debug") Astrolabe.CompileType.DEBUG else Astrolabe.CompileType.RELEASE
        Astrolabe.channel = SDKInfo.getChannelId().toString()
        this.useDeviceName = useDeviceName
        if (!aid.isNullOrEmpty()) Astrolabe.accountId = aid
        if (!uid.isNullOrEmpty()) Astrolabe.userId = uid
        if (!userDeviceId.isNullOrEmpty()) Astrolabe.userDeviceId = userDeviceId
    }

    /**
     * Runs only once: after a successful start it just logs and returns. Without a stored context
     * it does nothing and leaves isStart false, so a later call can still start.
     */
    fun start(
        param: String?,
    ) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, param)
            return
        }
        if (isStart) {
            LogUtils.i("apm aleardy started!")
            return
        }

        // Null fields fall back to "", RELEASE and CN, whereas initConfig turns an unknown area
        // into OS.
        context?.let {appContext ->
            // The debug flag is left at the library's default.
            val astrolabeConfigParams = Astrolabe.ConfigParams(
                appId?: "",
                appSecret?: "",
                appVersion?: "",
                compileType?: Astrolabe.CompileType.RELEASE,
                area?: Astrolabe.AREA.CN,
                symbolId?: "",
                useDeviceName = useDeviceName
            )

            val builder = Astrolabe.Builder(astrolabeConfigParams)

            // If parsing throws or yields null, config stays null, no plugin is added, and
            // Astrolabe is still initialised with the bare builder.
            var config: APMPluginConfig? = null
            try {
                config = GsonUtils.toBean(param, APMPluginConfig::class.java)
            } catch (e: Exception) { e.printStackTrace() }
            if (config?.crash == true) {
                // The crash plugin receives the anr setting; a null plugin from either builder is
                // skipped.
                AstrolabePluginManager.buildCrashPlugin(config?.anr)?.let { builder.addPlugin(it) }
            }
            if (config?.gamelog == true) {
                AstrolabePluginManager.buildGameLogPlugin()?.let { builder.addPlugin(it) }
            }

            // Plugins are already on the builder when it reaches Astrolabe.init, and
            // AstrolabePluginManager.start runs only after init. isStart is set last, so an
            // exception from either call leaves it false.
            Astrolabe.init(appContext, builder)
            AstrolabePluginManager.start()
            isStart = true
            LogUtils.i("apm starting ... ")
        }
    }

    /**
     * Parses param as GameLogReportParam and forwards it; if parsing throws, nothing is reported.
     * Null text fields are sent as "", and only priority 0 counts as high, so priority 1 or a
     * missing priority is sent as normal.
     */
    fun gamelogReport(param: String) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, param)
            return
        }

        var gameLogReportParam: GameLogReportParam? = null
        try {
            gameLogReportParam = GsonUtils.toBean(param, GameLogReportParam::class.java)
        } catch (e: Exception) { e.printStackTrace() }
        gameLogReportParam?.let {
            AstrolabePluginManager.gamelogReport(
                logType = it.logType ?: "",
                stackTrace = it.stackTrace ?: "",
                title = it.title ?: "",
                isHighPriority = it.priority == 0,
                customData = Tools.jsonStrToMap(it.dataJson)
            )
        }
    }

    // Deliberately crashes the app to exercise crash reporting.
    fun crashInJava(param: String) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, param)
            return
        }
        // The exception message is the raw param string.
        throw RuntimeException(param)
    }

    // Blocks the calling thread long enough to provoke an ANR.
    fun makeANR(param: String) {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(4, this, param)
            return
        }

        // Sleeps 10000 ms, i.e. 10 seconds, on whichever thread called it, which for Dispatcher is
        // the thread that called invoke.
        Thread.sleep(10000)
    }

    fun setAid(id: String?) {
        if (runtimeDirector?.isRedirect(5) == true) {
            runtimeDirector?.invocationDispatch(5, this, id)
            return
        }
        // A null id leaves the current value unchanged; any other string, empty included, replaces
        // it. setUid and setUserDeviceId follow the same rule.
        id?.let { Astrolabe.accountId = it }
    }

    fun setUid(id: String?) {
        if (runtimeDirector?.isRedirect(6) == true) {
            runtimeDirector?.invocationDispatch(6, this, id)
            return
        }
        id?.let { Astrolabe.userId = it }
    }

    fun setUserDeviceId(id: String?) {
        if (runtimeDirector?.isRedirect(7) == true) {
            runtimeDirector?.invocationDispatch(7, this, id)
            return
        }
        id?.let { Astrolabe.userDeviceId = it }
    }

    fun setCustomKey(key: String?, value: Any?) {
        if (runtimeDirector?.isRedirect(8) == true) {
            runtimeDirector?.invocationDispatch(8, this, key, value)
            return
        }
        // A null value is stored as "" and any other through toString, so a JSON number 5 becomes
        // "5"; the key is passed on unchanged.
        AstrolabePluginManager.setCustomData(key, value?.toString() ?: "")
    }

    fun deleteUnsentReports() {
        if (runtimeDirector?.isRedirect(9) == true) {
            runtimeDirector?.invocationDispatch(9, this, *ArrayHelper.EMPTY)
            return
        }
        AstrolabePluginManager.deleteUnsentReports()
    }

    override fun init(context: Application) {
        if (runtimeDirector?.isRedirect(10) == true) {
            runtimeDirector?.invocationDispatch(10, this, context)
            return
        }
        // Only stores the Application; start and the resource lookups rely on this having run
        // first.
        this.context = context
    }

    /**
     * Apart from the redirect check this has no body. setLanguage and every game hook except
     * onGameEnter likewise do nothing unless redirected.
     */
    override fun setEnvironment(env: Int) {
        if (runtimeDirector?.isRedirect(11) == true) {
            runtimeDirector?.invocationDispatch(11, this, env)
        }
    }

    override fun setLanguage(lang: String) {
       if (runtimeDirector?.isRedirect(12) == true) {
           runtimeDirector?.invocationDispatch(12, this, lang)
           return
       }
    }

    override fun onGameInitStart() {
        if (runtimeDirector?.isRedirect(13) == true) {
            runtimeDirector?.invocationDispatch(13, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameInitSuccess() {
        if (runtimeDirector?.isRedirect(14) == true) {
            runtimeDirector?.invocationDispatch(14, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        if (runtimeDirector?.isRedirect(15) == true) {
            runtimeDirector?.invocationDispatch(15, this, userId, region)
            return
        }
        // Each game entry overwrites the region set by the previous one.
        Astrolabe.region = region
    }

    override fun onGameExit() {
        if (runtimeDirector?.isRedirect(16) == true) {
            runtimeDirector?.invocationDispatch(16, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onGameReconnection() {
        if (runtimeDirector?.isRedirect(17) == true) {
            runtimeDirector?.invocationDispatch(17, this, *ArrayHelper.EMPTY)
        }
    }


}
