/*
 * Routes string-named calls from the game side, and calls between modules, to registered modules
 * and dispatchers. A name such as "order_pay" is split at its first underscore into a module key
 * and a function part. invoke and invokeReturn try a ModulesManager dispatcher under that key
 * first and fall back to the modules map. Names whose module part is "all" go to every module and
 * every dispatcher. The shared state is the modules map, the callback manager built in
 * attachBaseContext and a main-thread Handler used by callback, so attachBaseContext must run
 * before moduleCallback.
 */
package com.torvinor.framework.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.torvinor.framework.ComboCallback
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.H
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.utils.AppStatusManager
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * 框架委托类, 实现所有模块方法调用的处理
 */
@Deprecated("不建议使用")
class FrameworkHandler private constructor() {

    /**
     * 单例
     */
    private object FrameworkHolder {
        /**
         * Created when FrameworkHolder is first touched, which the companion does as it
         * initializes; with the private constructor this is the only instance.
         */
        val holder = FrameworkHandler()
    }

    companion object {
        /**
         * Java callers can use instance() on the companion, and getInstance() returns the same
         * object under the conventional name.
         */
        @get:JvmName("instance")
        val instance: FrameworkHandler = FrameworkHolder.holder
        fun getInstance() = instance

        const val MODULE_NAME = "module_name"

        const val FUNC_NAME = "func_name"

        const val NEEDED_CHANGE_URL = "needed_change_url"

        const val ALL = "all"
    }

    /**
     * 实现了所有的模块
     */
    @JvmField
    var modules: Map<String, BaseModule>? = null

    /**
     * 实现了模块回调
     */
    internal lateinit var moduleCallbackManager: ModuleCallbackManager

    /**
     * Bound to the main looper, so anything posted through it, as callback does, runs later on the
     * UI thread whatever the caller's thread.
     */
    @JvmField
    val mMainHandler: Handler = Handler(Looper.getMainLooper())


    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    fun attachBaseContext(context: Context) {
        // Logging and config are set up before the callback manager, and register only sees the
        // value modules holds at this moment, so modules should be assigned first.
        KibanaDataReport.getInstance().init(context)
        ComboLog.init(context, "TorviNor")
        ConfigCenter.init(context)
        moduleCallbackManager = ModuleCallbackManager()
        moduleCallbackManager.register(modules)
    }

    fun init(activity: Activity, callback: ComboCallback) {
        // App status is set to normal before SDKConfig is initialised with the caller's activity
        // and callback.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL)
        SDKConfig.getInstance().init(activity, callback)
    }

    /**
     * 外部模块切面层有返回值调用
     *
     * @param funcName   模块名+方法名  例:order_test
     * @param jsonParams 参数
     * @return String 字符串
     */
    fun invokeReturn(funcName: String, jsonParams: String?): String {
        // A name without an underscore yields a null pair, and the lookup then uses the empty key.
        val pair = splitInvokeFunc(funcName)
        val dispatcher = ModulesManager.dispatchers()[pair?.first ?: ""]
        if (dispatcher != null && pair?.second != null) {
            // Dispatchers receive only the part after the first underscore, e.g. "order_get_info"
            // passes "get_info", and only the callback report is sent on this path.
            return dispatcher.invokeReturn(pair.second, jsonParams).also { result ->
                ComboDataReportUtils.report("callback", funcName, jsonParams, result)
            }
        }
        ComboDataReportUtils.report("invokeReturn", funcName, jsonParams)
        val funcMap = parseFuncName(funcName)

        // This fallback needs modules to be non-null because of the !!; the module receives the
        // full name, not the split part.
        return if (modules?.containsKey(funcMap?.get(MODULE_NAME))!!) {
            modules!![funcMap?.get(MODULE_NAME)]!!.invokeReturn(
                funcName,
                jsonParams
            ).also {
                ComboDataReportUtils.report("callback", funcName, jsonParams, it)
            }
        } else {
            // An unknown module key yields a JSON error result instead of an exception, and it is
            // still reported as a callback.
            getResultJson(ComboResult.NO_SUCH_METHOD, "no such method $funcName").also {
                ComboDataReportUtils.report("callback", funcName, jsonParams, it)
            }
        }
    }

    /**
     * 外部模块切面层调用  无返回值
     *
     * @param funcName   模块名+方法名
     * @param jsonParams 参数jsonstring
     */

    fun invoke(funcName: String, jsonParams: String?, index: Int) {
        // Unlike invokeReturn, a missing module map fails fast here.
        if (modules == null) {
            throw RuntimeException("Improper initialization of framework, modules not loaded!")
        }

        ComboDataReportUtils.report("invoke", funcName, jsonParams)

        // Both names notify every IGameLifecycle module before routing; a missing role_id or
        // server_id becomes an empty string through optString.
        if (funcName == "login_enter_game" || funcName == "login_will_enter_game") {
            ModulesManager.comboModules().forEach {
                if (it is IGameLifecycle) {
                    val obj = JSONObject(jsonParams)
                    val roleId = obj.optString("role_id") ?: ""
                    val serverId = obj.optString("server_id") ?: ""
                    it.onGameEnter(roleId, serverId)
                }
            }
        }

        // These three names are broadcast: only the first "login" is replaced, so
        // "login_enter_game" becomes "all_enter_game".
        val allFunction = arrayOf(
            "login_enter_game",
            "login_create_role",
            "login_level_up"
        )
        var key = if (allFunction.contains(funcName)) {
            funcName.replaceFirst("login", ALL)
        } else {
            funcName
        }
        var params: String? = jsonParams
        // The env is applied locally and then routed as "info_set_env", so it reaches only the
        // "info" target. A null payload ends the call, and the payload must parse as an integer.
        if (key == "all_set_env") {
            key = key.replaceFirst(ALL, "info")
            if (params == null) {
                return
            }
            ConfigCenter.setEnv(params.toInt())
            H.env = params
        }
        // The same rename to "info_" applies here. A payload that is not JSON, or that lacks "env"
        // or "game_biz", is logged and the call is dropped.
        if (key == "all_set_env_and_gamebiz") {
            try {
                val jsonObject = JSONObject(params)
                val envStr = jsonObject.getString("env")
                key = key.replaceFirst(ALL, "info")
                val env = jsonObject.getString("env").toIntSafely()
                val gameBiz = jsonObject.getString("game_biz")
                ConfigCenter.setEnv(env, gameBiz)
                H.env = envStr
            } catch (e: JSONException) {
                ComboLog.w("all_set_env_and_gamebiz  param is not the type of json", e)
                return
            }
        }

        val funcMap = parseFuncName(key)

        if (key == "all_set_language") {
            // Non-oversea configs force "zh-cn". Oversea configs keep the caller's value, and an
            // empty or null one defaults to "en". The key keeps its "all_" prefix, so every target
            // gets the adjusted value.
            params = if (ConfigCenter.currentConfig().isOversea) if (TextUtils.isEmpty(params)) "en" else params else "zh-cn"
        }
        if (key == "all_game_init") {
            FrameworkTracker.log(FrameworkTracker.COMBO_INIT)
            // For "all_game_init" the parsed module is always "all", so lifecycle modules get
            // onGameInitSuccess before the broadcast below.
            if (ALL == funcMap?.get(MODULE_NAME)) {
                ModulesManager.comboModules().forEach {
                    if (it is IGameLifecycle) {
                        it.onGameInitSuccess()
                    }
                }
            }
        }

        if (key == "all_set_volume") {
            ComboInternal.noticeInternal()?.setVolume(params)
        }

        //调用所有模块的方法
        if (ALL == funcMap?.get(MODULE_NAME)) {
            // Each module gets the key rewritten with its own map key, e.g. "all_set_volume"
            // reaches module "pay" as "pay_set_volume". Every dispatcher gets just "set_volume".
            modules?.forEach {
                it.value.invoke(key.replaceFirst(ALL, it.key), params)
            }
            splitInvokeFunc(key)?.let {
                ModulesManager.dispatchers().values.forEach { dispatcher ->
                    dispatcher.invoke(it.second, params, -1)
                }
            }
        } else {
            splitInvokeFunc(key)?.let {
                // On the single-target path a matching dispatcher wins and receives the original
                // jsonParams. The module map is used only when no dispatcher matches, and the
                // module gets the full key with params.
                ModulesManager.dispatchers()[it.first]?.invoke(it.second, jsonParams, -1) ?: run {
                    if (modules?.containsKey(funcMap?.get(MODULE_NAME))!!) {
                        modules!![funcMap?.get(MODULE_NAME)]!!.invoke(key, params)
                    }
                }
            }
        }
    }


    /**
     * 模块回调所需方法
     */
    fun moduleCallback(key: String?, jsonString: String?) {
        // moduleCallbackManager is lateinit, so calling this before attachBaseContext throws
        // UninitializedPropertyAccessException.
        moduleCallbackManager.callback(key, jsonString)
    }


    @Deprecated("通过ComboParam 注解的IInvokeCallback进行回调")
    fun getResultJson(
        ret: Int,
        msg: String,
        funcName: String? = null,
        data: Map<String, Any>? = null
    ): String {
        // funcName and data are added only when non-null, e.g. getResultJson(0, "ok") serializes a
        // map holding just ret and msg.
        val resultMap = HashMap<String, Any>()
        resultMap["ret"] = ret
        resultMap["msg"] = msg
        funcName?.let {
            resultMap["funcName"] = it
        }
        data?.let {
            resultMap["data"] = it
        }

        return GsonUtils.toString(resultMap)
    }

    /**
     * 将JsonObject转换为Map
     *
     * @param jsonObj 需要转换的JsonObject
     * @return 转换之后的Map
     */
    fun getMap(jsonObj: JSONObject): Map<String, Any>? {
        // Values are copied as they are, so nested objects stay JSONObject or JSONArray. A key
        // that fails is logged and skipped, and an empty object gives an empty map, not null.
        val result = HashMap<String, Any>()
        val it: Iterator<String> = jsonObj.keys()
        while (it.hasNext()) {
            val key = it.next()
            try {
                val value = jsonObj[key]
                result[key] = value
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 切割函数名字符串获得模块名和函数名
     *
     * @param funcName 函数名称
     * @return 模块名 + 方法名 的Map
     */
    fun parseFuncName(funcName: String): Map<String, String>? {
        // Only the first underscore separates module from function; a name without one returns
        // null, which callers treat as having no module.
        if (TextUtils.isEmpty(funcName) || !funcName.contains("_")) {
            return null
        }
        val result = HashMap<String, String>()
        val moduleName = funcName.substring(0, funcName.indexOf("_"))
        result[MODULE_NAME] = moduleName
        var func = funcName.substring(funcName.indexOf("_") + 1, funcName.length)
        // For example, "order_get_user_info" gives module "order" and function "getUserInfo".
        func = standardFuncName(func)//驼峰式包含下划线
        result[FUNC_NAME] = func
        return result
    }

    /**
     * Splits like parseFuncName but keeps the underscores in the function part, e.g. ("order",
     * "get_user_info"), which is the form dispatchers are called with.
     */
    private fun splitInvokeFunc(funcName: String): Pair<String, String>? {
        if (TextUtils.isEmpty(funcName) || !funcName.contains("_")) {
            return null
        }
        val moduleName = funcName.substring(0, funcName.indexOf("_"))
        val funcName = funcName.substring(funcName.indexOf("_") + 1, funcName.length)
        return moduleName to funcName
    }

    /**
     * 模块间调用api 封装model调用方法中.
     *
     * @param fromModuleName 调用前module
     * @param moduleName     调用后module
     * @param funcName       调用的方法
     * @param params         参数
     */
    fun moduleCall(
        fromModuleName: String,
        moduleName: String? = "",
        funcName: String?,
        params: String?
    ) {
        ComboLog.i("module call fromModuleName-->$fromModuleName,moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return
        }
        // A null or empty module name broadcasts to every module; an unknown name is ignored
        // without a log.
        if (TextUtils.isEmpty(moduleName)) { //默认为调用所有模块的方法
            modules?.values?.forEach {
                it.moduleCall(fromModuleName, funcName, params)
            }
        } else {
            if (modules!!.containsKey(moduleName)) {
                modules!![moduleName]!!.moduleCall(fromModuleName, funcName, params)
            }
        }
    }

    /**
     * 模块间调用api 调用方法并且有返回值.
     *
     * @param moduleName 调用的模块名
     * @param funcName   调用的方法名
     * @param params     参数
     */
    @Deprecated("请直接使用ComboInternal进行模块间的交互")
    fun moduleCallReturn(moduleName: String?, funcName: String?, params: String? = ""): String? {
        ComboLog.i("module call return moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return ""
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return ""
        }
        // A missing map, a null funcName and an unknown module all return an empty string, which
        // callers cannot tell apart from an empty module result.
        if (modules!!.containsKey(moduleName)) {
            return modules!![moduleName]!!.moduleCallReturn(funcName, params)
        }
        return ""
    }

    fun callback(funcName: String, data: String?) {
        // The closure runs on the main thread after this method has returned.
        mMainHandler.post(FrameworkHandlerCallbackClosure(funcName, data))
    }

    /**
     * Returns the camel-cased function part, or null when the string has no underscore.
     */
    fun getFuncName(string: String): String? {
        val funcMap = parseFuncName(string)
        return funcMap?.get(FUNC_NAME)
    }

    private fun standardFuncName(string: String): String {
        if (!string.contains("_")) {
            return string
        }
        // Trailing empty pieces are dropped, so "get_" becomes "get". The first piece stays as it
        // is, and later pieces are capitalised and joined.
        val arr = string.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in 1 until arr.size) {
            arr[i] = captureName(arr[i])
        }
        return arr.joinToString("")
    }

    private fun captureName(string: String): String {
        val cs = string.toCharArray()
        // Subtracting 32 turns a lowercase ASCII first letter into uppercase, e.g. 'u' into 'U',
        // so each piece is expected to start with one.
        cs[0] -= 32
        return cs.joinToString("")
    }
}
