/*
 * Loads platform implementations of PlatformTemp by reflection in attachBaseContext and caches
 * each one with the list of env numbers it serves. A "set_env" moduleCall then picks one of them
 * as mTemp, so attachBaseContext must run first or nothing can be picked. Until a pick is made,
 * lifecycle events go to every cached implementation, and after it they go only to mTemp. Game
 * calls come in through invoke and invokeReturn as a function name plus a params string. Known
 * names are handled directly, and any other name is passed by reflection to the chosen
 * implementation. moduleCallReturn answers other modules from SDKData.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.support.base.Icon
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import java.lang.reflect.InvocationTargetException
import org.json.JSONObject

/**
 * A singleton object, so cacheTemp and mTemp are process-wide state shared by every caller of this
 * module.
 */
@Deprecated("直接使用ComboInternal")
object PlatformModule : BaseModule() {

    /**
     * This value is passed to the chosen implementation through setGameResType when "set_env"
     * arrives.
     */
    fun getGameResType(): String {
        return SDKInfo.targetGame()
    }

    const val RESULT_DATA = "result_data"
    /**
     * Key used when a params string is not valid JSON: invoke and invokeReturn wrap it as a
     * one-entry map, so "abc" becomes {"default_key": "abc"}.
     */
    const val DEFAULT_KEY = "default_key"

    /**
     * Null until moduleCall "set_env" runs, and it stays null when no cached env list contains the
     * current env. While it is null, invokeReturn answers with a -10 error, and invoke either
     * skips its direct calls or passes null to PlatformHandler.
     */
    var mTemp: PlatformTemp? = null
    /**
     * Maps each loaded implementation to the env numbers it serves. It is filled only in
     * attachBaseContext. Because it is a HashMap, its iteration order is not defined, and that
     * order decides which entry findTemp reaches first.
     */
    private val cacheTemp = hashMapOf<PlatformTemp, List<Int>>()

    // Loads a PlatformTemp through the static getInstance() of the given class
    private fun loadTemp(className: String): PlatformTemp? {
        val isKotlin = false
        ComboLog.d("class loading className : $className,isKotlin : $isKotlin")
        // A null or empty class name returns null before any reflection is tried.
        if (TextUtils.isEmpty(className)) {
            ComboLog.w("class name is null")
            return null
        }

        // Any exception from Class.forName, such as a plugin class that is not on the classpath,
        // is logged and gives null, so that implementation is simply not cached.
        val clazz = try {
            Class.forName(className)
        } catch (e: Exception) {
            ComboLog.w("class name can not for name to T ." + Log.getStackTraceString(e))
            return null
        }
        val method = try {
            // getDeclaredMethod finds only a method declared on this class itself, so a
            // getInstance inherited from a superclass is not found here.
            clazz.getDeclaredMethod("getInstance")
        } catch (e: NoSuchMethodException) {
            ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
            ComboLog.v("it can not find method 'getInstance'.${Log.getStackTraceString(e)}")
            return null
        }
        try {
            // The method is invoked with a null receiver, so getInstance must be static. If it
            // returns an object that is not a PlatformTemp, the cast throws ClassCastException,
            // which none of these catches handle.
            return method.invoke(null) as PlatformTemp?
        } catch (e: IllegalAccessException) {
            ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
        } catch (e: IllegalArgumentException) {
            ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
        } catch (e: InvocationTargetException) {
            ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
            ComboLog.v(Log.getStackTraceString(e))
        }
        // Reached only after one of the three caught reflection errors.
        return null
    }

    override fun attachBaseContext(context: Context, params: String?) {
        ComboLog.d("platform attach base context :$params")
        // Splits the configured env numbers by area. For example, entries (cn,1), (os,2) and
        // (cn,3) give cnList [1,3] and osList [2]. Entries with any other area are logged and
        // dropped.
        var cnList = ArrayList<Int>()
        var osList = ArrayList<Int>()
        ConfigCenter.configurations().forEach {
            when (it.area) {
                "cn" -> {
                    cnList.add(it.env)
                }
                "os" -> {
                    osList.add(it.env)
                }
                else -> {
                    ComboLog.e("find unknown area '" + it.area + "' in runtime config")
                }
            }
        }
        // When the runtime config names a class under "jar_name", that class is loaded with the
        // single env taken from the "env" extension. A missing or non-numeric env falls back to 0.
        ConfigCenter.runtimeConfig().extensionValue("jar_name")?.let {
            val env = try {
                ConfigCenter.runtimeConfig().extensionValue("env")?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }
            // If this load fails, the inner let yields null, so the outer let yields null too. The
            // elvis run block below then also executes, and the two fixed class names are tried.
            loadTemp(it)?.let { temp ->
                cacheTemp[temp] = listOf(env)
            }
        } ?: run {
            // The first class is given the "cn" env list and the second the "os" list. Either one
            // is skipped if it cannot be loaded.
            loadTemp("com.torvinor.forMDK.PluginImpl")?.let {
                cacheTemp[it] = cnList
            }
            loadTemp("com.torvinor.forMDKOS.PluginImpl")?.let {
                cacheTemp[it] = osList
            }
        }

        // Each cached implementation receives the context before PlatformHandler does.
        cacheTemp.forEach {
            it.key.attachBaseContext(context)
        }
        PlatformHandler.getInstance().attachBaseContext(context)
    }

    override fun onAppBackground() {
        super.onAppBackground()
        PlatformHandler.getInstance().onAppBackground()
        // The anti-indulgence manager is stopped on background and restarted on foreground only
        // when the current config is oversea.
        if (ConfigCenter.currentConfig().isOversea) {
            AntiIndulgenceManagerV2.getInstance().stop()
        }
        // When mTemp is null, the elvis fallback sends the event to every cached implementation.
        // The activity lifecycle methods below follow the same pattern.
        mTemp?.onAppBackground() ?: cacheTemp.forEach {
            it.key.onAppBackground()
        }
    }

    override fun onAppForward() {
        super.onAppForward()
        PlatformHandler.getInstance().onAppForward()
        if (ConfigCenter.currentConfig().isOversea) {
            AntiIndulgenceManagerV2.getInstance().restart()
        }
        mTemp?.onAppForward() ?: cacheTemp.forEach {
            it.key.onAppForward()
        }
    }

    override fun appOnCreate(app: Application) {
        // Unlike the lifecycle events, appOnCreate and init always go to every cached
        // implementation, whether or not mTemp is set.
        cacheTemp.forEach {
            it.key.appOnCreate(app)
        }
    }

    override fun init() {
        PlatformHandler.getInstance().init()
        cacheTemp.forEach {
            it.key.init()
        }
    }

    /**
     * Needs mTemp to be non-null because of the !! operator. If the implementation reports an
     * empty account name, the user's openId is used, and an empty string if there is no user data.
     */
    private val accountName: String
        get() {
            val accountName = mTemp!!.accountName
            return if (TextUtils.isEmpty(accountName)) {
                val userData = SDKData.getInstance().userData
                userData?.openId ?: ""
            } else accountName!!
        }

    /**
     * True when the chosen implementation reports a non-empty account name. Like accountName, it
     * needs mTemp to be set.
     */
    private fun hasNickName(): Boolean = !TextUtils.isEmpty(mTemp!!.accountName)

    override fun invokeReturn(funcName: String, params: String?): String {
        ComboLog.i("invokeReturn funcName $funcName params $params")
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "invokeReturn",
                "func_name" to funcName,
                "params" to params
            )
        )
        // Without a chosen implementation, every function, including "login_has_scan_func" which
        // never uses temp, gets the -10 error JSON.
        var temp = mTemp ?: return FrameworkHandler.getInstance().getResultJson(-10, "没有找到实体接入代码")
        //对account特殊处理
        if ("login_has_forum" == funcName) {
            return temp.hasForum().toString()
        }
        if ("login_has_customer_service" == funcName) {
            return temp.hasCustomerService().toString()
        }
        if ("login_get_asterisk_name" == funcName) {
            // First tries a reflective method on the implementation with an empty map. Only a null
            // result falls back to masking accountName locally through PlatformTools.
            val methodName = FrameworkHandler.getInstance().getFuncName(funcName)!!
            val any = ClassUtils.invokeReturn(temp, methodName, hashMapOf<String, Any?>())
            PlatformTools.kibanaReport(hashMapOf("result" to any?.toString()))
            return if (null != any) {
                any.toString()
            } else {
                PlatformTools.getAsteriskName(accountName, hasNickName())
            }
        }
        if ("login_has_scan_func" == funcName) {
            // If QR scanning is off, the answer is "false". On channel 1, a user whose "guest"
            // value equals true also gets "false". A non-guest user, missing user data or any
            // other channel gets "true".
            if (SDKData.getInstance().initData.qrEnabled) {//插件是否开启扫码
                if (SDKInfo.getChannelId() == 1) {
                    val userData = SDKData.getInstance().userData
                    if (userData != null) {
                        val guest = userData.getDataByKey("guest")
                        if (guest != null && guest == true) {
                            return false.toString()
                        } else {
                            return true.toString()
                        }
                    }
                }
                return true.toString()
            } else {
                return false.toString()
            }
        }
        if ("login_has_user_center" == funcName) {
            return temp.hasUserCenter().toString()
        }
        if ("login_get_account_name" == funcName) {
            return accountName
        }
        // Parses params into a map. For example, {"a":1} becomes a map through FrameworkHandler,
        // "abc" becomes {default_key: "abc"}, and a null or empty params string leaves the map
        // null.
        var map: Map<String, Any?>? = null
        try {
            val jsonObject = JSONObject(params)
            map = FrameworkHandler.getInstance().getMap(jsonObject)
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            if (!TextUtils.isEmpty(params)) {
                map = hashMapOf(DEFAULT_KEY to params!!)
            } else {
                ComboLog.d("params is null")
            }
        }
        // The !! operator throws if FrameworkHandler has no method name mapped for funcName.
        val methodName = FrameworkHandler.getInstance().getFuncName(funcName)!!
        val any = ClassUtils.invokeReturn(temp, methodName, map)
        // Any non-null reflective result is returned as its string form. A null result produces
        // the same "no such method" error JSON.
        if (null != any) {
            return any.toString()
        }
        return FrameworkHandler.getInstance().getResultJson(-10, "no such method $funcName")
    }


    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "invoke",
                "func_name" to funcName,
                "params" to params
            )
        )
        // temp may be null here. The direct branches below use safe calls, so they do nothing on
        // the implementation, while the PlatformHandler and callback calls still run.
        var temp = mTemp

        // Parsed the same way as in invokeReturn, so a non-JSON string arrives as a map under
        // DEFAULT_KEY.
        var map: Map<String, Any?>? = null
        try {
            val jsonObject = JSONObject(params)
            map = FrameworkHandler.getInstance().getMap(jsonObject)
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            if (!TextUtils.isEmpty(params)) {
                map = hashMapOf(DEFAULT_KEY to params!!)
            } else {
                ComboLog.d("params is null")
            }
        }

        //去掉插件，不走反射
        when (funcName) {
            "login_open_forum" -> {
                temp?.openForum()
                return
            }
            "login_open_user_center" -> {
                temp?.openUserCenter()
                return
            }
            "login_exit" -> {
                PlatformHandler.getInstance().exit(temp)
                return
            }
            "login_pay" -> {
                MDKTracker.tracePay(0, 4)

                PlatformHandler.getInstance().pay(temp, map)
                return
            }
            "login_set_language" -> {
                PlatformHandler.getInstance().setLanguage(temp, map)
                return
            }
            "login_set_server_id" -> {
                // Stores the raw params string as the server id rather than a field from the
                // parsed map, then notifies with an empty string.
                if (!TextUtils.isEmpty(params)) {
                    val gameData = SDKData.getInstance().gameData
                    gameData.serverId = params!!
                    ComboInternal.noticeInternal()?.setServerID("")
                }
                return
            }
            "login_open_customer_service" -> {
                temp?.openCustomerService()
                return
            }
            "login_logout_without_confirm" -> {
                // The implementation's logout is skipped when its logoutType is 104. The success
                // callback fires in every case, including when temp is null.
                if (temp == null || temp.logoutType != 104) {
                    temp?.logout()
                }
                CallbackManager.getInstance().callLogoutWithoutConfirm(0, "logout with confirm success")
                return
            }
            "login_set_device_id" -> {
                // Sent to every cached implementation rather than only mTemp, so a device id set
                // before "set_env" still reaches them.
                cacheTemp.forEach {
                    val methodName = FrameworkHandler.getInstance().getFuncName(funcName)!!
                    ClassUtils.invoke(it.key, methodName, map)
                }
                return
            }
            "login_get_price_tier" -> {
                PlatformHandler.getInstance().getPriceTier(params)
                return
            }
            "login_will_enter_game" -> {
                ComboDataReportUtils.setRole(params)
                PlatformHandler.getInstance().map2extData(map)
                FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
                // For oversea configs the call goes through PlatformHandler.willEnterGame.
                // Otherwise success is reported at once and the implementation's onEnterGame is
                // called.
                if (ConfigCenter.currentConfig().isOversea) {//外服发送will_enter_game,国服只走enter_game
                    PlatformHandler.getInstance().willEnterGame(temp, map)
                } else {
                    CallbackManager.getInstance().callWillEnterGameResult(0, "willEnterGame success")
                    temp?.onEnterGame(SDKData.getInstance().gameData)
                }
                return
            }
            "login_create_role" -> {
                // The map is copied into the game data through map2extData before the
                // implementation is handed that game data, and the same order is kept in the
                // enter-game and level-up branches.
                PlatformHandler.getInstance().map2extData(map)
                temp?.onCreateRole(SDKData.getInstance().gameData)
                return
            }
            "login_logout" -> {
                PlatformHandler.getInstance().logout(temp)
                return
            }
            "login_scan_code" -> {
                return
            }
            "login_enter_game" -> {
                ComboDataReportUtils.setRole(params)
                PlatformHandler.getInstance().map2extData(map)
                temp?.onEnterGame(SDKData.getInstance().gameData)
                // PlatformHandler.enterGame runs after the implementation has seen onEnterGame.
                PlatformHandler.getInstance().enterGame()
                FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
                return
            }
            "login_exit_game" -> {
                temp?.exitGame()
                return
            }
            "login_level_up" -> {
                PlatformHandler.getInstance().map2extData(map)
                temp?.onLevelUp(SDKData.getInstance().gameData)
                ComboInternal.noticeInternal()?.levelUp("")
                return
            }
            "login_login" -> {
                FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
                PlatformHandler.getInstance().login(temp)
                return
            }
            "login_get_product_list" -> {
                PlatformHandler.getInstance().getProductList(temp, map)
                return
            }
            "login_switch_role" -> {
                val methodName = FrameworkHandler.getInstance().getFuncName(funcName)!!
                // Only when the reflective call reports false does it fall back to a logout,
                // skipped for logoutType 104, and a success callback.
                if (!ClassUtils.invoke(temp, methodName, map)) {
                    if (temp == null || temp.logoutType != 104) {
                        temp?.logout()
                    }
                    CallbackManager.getInstance().callSwitchRoleResult(0, "switch role success")
                }
                return
            }
        }

        val methodName = FrameworkHandler.getInstance().getFuncName(funcName)!!
        // When ClassUtils.invoke reports false, the game's callback for funcName receives the -10
        // "no such method" result.
        if (!ClassUtils.invoke(temp, methodName, map)) {
            SDKConfig
                    .getInstance().callback(
                            funcName, FrameworkHandler.getInstance()
                            .getResultJson(-10, "no such method $funcName", funcName)
                    )
        }
    }

    private fun findTemp(): PlatformTemp? {
        cacheTemp.forEach {
            // Returns the first cached implementation whose env list contains the current env. For
            // example, with cn [1,3] and os [2], env 2 selects the OS plugin. With no match, the
            // result is null.
            if (it.value.contains(SDKInfo.getEnvInfo().env)) {
                return it.key
            }
        }
        return null
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i(
            "module call , from module name -> " + fromModuleName
                    + ",func name -> " + funcName
                    + ",params -> " + params
        )
        // Only "set_env" is acted on. The implementation is chosen first, then it gets the
        // resource type, then PlatformHandler receives the env, and finally the implementation
        // receives it if params is non-empty.
        if (funcName == "set_env") {
            mTemp = findTemp()
            mTemp?.setGameResType(getGameResType())
            PlatformHandler.getInstance().setEnv(params)
            if (!TextUtils.isEmpty(params)) {
                mTemp?.setEnv(params!!)
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        // Starts as an empty string, so an unknown funcName returns "". Known names can still
        // return null, for example when there is no user data.
        var result: String? = ""
        when (funcName) {
            "get_icon_path" -> {
                result = if (TextUtils.isEmpty(params)) "" else Icon.getIcon(params!!)
            }
            "get_combo_token" -> {
                result = SDKData.getInstance().userData?.token
            }
            "get_level" -> {
                val gameData = SDKData.getInstance().gameData
                result = gameData.roleLevel
            }
            "get_region" -> {
                val gameData = SDKData.getInstance().gameData
                result = gameData.serverId
            }
            "get_string" -> {
                result = PlatformTools.getString(params)
            }
            "get_account_type" -> {
                val userData = SDKData.getInstance().userData
                result = userData?.accountType?.toString()
            }
            "get_open_id" -> {
                result = SDKData.getInstance().userData?.openId
            }
            "get_role_id" -> {
                val gameData = SDKData.getInstance().gameData
                result = gameData.roleId
            }
            "has_login_info" -> {
                val gameData = SDKData.getInstance().gameData
                // True only when both the server id and the role id are non-empty. For example, a
                // server id with an empty role id gives "false".
                result = (!TextUtils.isEmpty(gameData.serverId)
                        && !TextUtils.isEmpty(gameData.roleId)).toString()
            }
        }
        return result
    }

    override fun onStart() {
        mTemp?.onStart() ?: cacheTemp.forEach {
            it.key.onStart()
        }
    }

    override fun onResume() {
        mTemp?.onResume() ?: cacheTemp.forEach {
            it.key.onResume()
        }
    }

    override fun onRestart() {
        mTemp?.onRestart() ?: cacheTemp.forEach {
            it.key.onRestart()
        }
    }

    override fun onPause() {
        mTemp?.onPause() ?: cacheTemp.forEach {
            it.key.onPause()
        }
    }

    override fun onStop() {
        mTemp?.onStop() ?: cacheTemp.forEach {
            it.key.onStop()
        }
    }

    override fun onDestroy() {
        mTemp?.onDestroy() ?: cacheTemp.forEach {
            it.key.onDestroy()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        mTemp?.onNewIntent(intent) ?: cacheTemp.forEach {
            it.key.onNewIntent(intent)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>?,
            grantResults: IntArray?
    ) {
        mTemp?.onRequestPermissionsResult(requestCode, permissions, grantResults)
                ?: cacheTemp.forEach {
                    it.key.onRequestPermissionsResult(requestCode, permissions, grantResults)
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTemp?.onActivityResult(requestCode, resultCode, data) ?: cacheTemp.forEach {
            it.key.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        mTemp?.onSaveInstanceState(outState) ?: cacheTemp.forEach {
            it.key.onSaveInstanceState(outState)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        mTemp?.onConfigurationChanged(newConfig) ?: cacheTemp.forEach {
            it.key.onConfigurationChanged(newConfig)
        }
    }

    override fun onBackPressed() {
        mTemp?.onBackPressed() ?: cacheTemp.forEach {
            it.key.onBackPressed()
        }
    }

    /**
     * Together with isDev, "3" satisfies both checks, "2" only this one and "1" only isDev. Null
     * or any other string satisfies neither.
     */
    private fun isOs(env: String?): Boolean {
        return env == "2" || env == "3"
    }

    private fun isDev(env: String?): Boolean {
        return env == "1" || env == "3"
    }

    override fun setDevParams(params: String) {

    }
}
