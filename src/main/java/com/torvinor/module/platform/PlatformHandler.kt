/*
 * Drives the SDK's account, game-entry, payment and confirmation-dialog flows through one shared
 * handler, reached via the companion's instance and created once by the nested holder object.
 * Callers attach a Context first. init then starts the anti-indulgence manager and reads font-size
 * adjustments from config_combo.json. Login, logout, exit, pay and product-list calls take a
 * PlatformTemp channel object. Each one either calls that object directly or goes through a
 * confirmation dialog, a ComboNetClient request or the user-agreement module, and reports outcomes
 * to the game through CallbackManager with numeric codes. Server and role data stored by
 * map2extData in SDKData are read back when the willEnterGame and order request bodies are built,
 * so that data should be set before those calls.
 */
package com.torvinor.module.platform

import android.content.Context
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.view.EnsureTwoBtnDialog
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.Text
import com.torvinor.support.base.Tools
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.language.MultiLangManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 * Kept as a process-wide singleton: the constructor is private and the only instance is
 * PlatformHolder.holder, exposed as the companion's instance.
 */
@Deprecated(message = "逻辑迁移至com.mihoyo.combo.account.ComboLoginManager")
internal class PlatformHandler private constructor() {

    /**
     * A Kotlin object is initialised on first access, so the handler is created the first time
     * holder or instance is read.
     */
    object PlatformHolder {

        val holder = PlatformHandler()
    }

    /**
     * Set by attachBaseContext; init and willEnterGame check it for null and skip their work when
     * it was never attached.
     */
    var context: Context? = null

    //登录验证Entity
    var loginVerifyEntity: PlatformApiServer.LoginVerifyEntity? = null
        private set

    /**
     * Handed unchanged as the result map of the success callback in justCallbackVerify; a null
     * value is passed through as is.
     */
    var cloudLoginCallback: Map<String, Any?>? = null

    //登出弹出框
    private var logoutDialog: EnsureTwoBtnDialog? = null

    //退出弹出框
    private var exitDialog: EnsureTwoBtnDialog? = null


    private var paramsGetListener: ParamsGetListener? = null

    /**
     * Becomes true once the user-agreement screen reports it was shown, and nothing in this class
     * sets it back to false.
     */
    private var isShow = false

    /**
     * Read from SDKInfo on every access rather than cached, so it follows the currently configured
     * target game.
     */
    val gameResType: String
        get() = SDKInfo.targetGame()

    // 获取版本号
    val version: String
        get() = PlatformModule.getModuleVersion()

    /**
     * Supplies extra fields that are merged into the login result map built from the verify entity
     * when the user agreement finishes.
     */
    interface ParamsGetListener {
        fun addParams(): JSONObject
    }


    /**
     * Must run before init, willEnterGame and setLanguage, which skip config reading or return
     * early while context is null.
     */
    fun attachBaseContext(context: Context) {
        this.context = context
    }

    /**
     * 初始化
     */
    fun init() {
        // Started before the context check, so anti-indulgence is initialised even when no context
        // has been attached.
        AntiIndulgenceManagerV2.getInstance().init()

        if (context != null) {
            // Config values are strings; word_size_add enlarges and word_size_sub shrinks text by
            // the parsed amount, and a key present with a null value changes the size by 0.
            val cfgMap = Tools.getConfigMapJson(context!!, "config_combo.json")
            if (cfgMap.containsKey("word_size_add")) {
                Text.changeSize(Text.Type.ADD, cfgMap["word_size_add"]?.let { Integer.parseInt(it) } ?: 0)
            }
            if (cfgMap.containsKey("word_size_sub")) {
                Text.changeSize(Text.Type.SUB, cfgMap["word_size_sub"]?.let { Integer.parseInt(it) } ?: 0)
            }
        }
    }


    /**
     * 各个渠道登录
     */
    fun login(temp: PlatformTemp?) {
        // A null channel object makes this a no-op and no error is reported to the game.
        temp?.login()
    }


    fun enterGame() {
        // Only logs; nothing else is done here whether or not server id and role id are filled, so
        // callers should set them through map2extData beforehand.
        if (StringUtils.isEmpty(SDKData.getInstance().gameData.serverId, SDKData.getInstance().gameData.roleId)) {
            ComboLog.e("region or role id is empty,please check it")
        }
    }

    /**
     * 恢复至前台事件
     */

    fun onAppForward() {
        // Resumes fatigue reminders with the attached context; paired with the pause call in
        // onAppBackground.
        FatigueRemindManager.resume(context)
    }

    /**
     * app至后台事件
     */
    fun onAppBackground() {
        FatigueRemindManager.pause()
    }

    /**
     * logoutType 102 or 103 asks the user to confirm first; any other type logs out through the
     * channel object straight away.
     */
    fun logout(mTemp: PlatformTemp?) {
        if (mTemp == null)
            return
        if (mTemp.logoutType != 103 && mTemp.logoutType != 102) {
            mTemp.logout()
        } else {
            //有弹框，不弹出重复的弹框
            if (logoutDialog != null && (logoutDialog == null || logoutDialog!!.isShowing)) {
                return
            }
            // The dialog is built on SDKConfig's current activity, with its texts looked up in the
            // platform string table.
            val activity = SDKConfig.getInstance().activity
            val ensure_logout = PlatformTools.getString("combo_account_ensure_logout")
            val cancel = PlatformTools.getString("combo_platform_cancel")
            val ensure = PlatformTools.getString("combo_platform_ensure")
            logoutDialog = EnsureTwoBtnDialog(activity, ensure_logout, cancel, ensure, true)
            // Left button means cancel: the dialog closes and the game receives -105 without the
            // channel logging out.
            logoutDialog!!.setLeftCallback {
                logoutDialog?.dismiss()
                logoutDialog = null
                CallbackManager.getInstance().callLogoutResult(-105, "user logout cancel in combo")
            }
            // Right button confirms, and this is the only dialog path that calls the channel's
            // logout.
            logoutDialog!!.setRightCallback {
                logoutDialog?.dismiss()
                logoutDialog = null
                mTemp.logout()
            }
            // Dismissing the dialog any other way reports the same -105 cancel as the left button.
            logoutDialog!!.setCancelCallback {
                logoutDialog = null
                CallbackManager.getInstance().callLogoutResult(-105, "user logout cancel in combo")
            }
            logoutDialog!!.show()
        }
    }

    /**
     * exitType 200 or 201 needs a second confirmation; any other type exits through the channel
     * object at once.
     */
    fun exit(mTemp: PlatformTemp?) {
        if (mTemp == null)
            return
        if (mTemp.exitType == 201 || mTemp.exitType == 200) {  //需要二次确认
            //有弹框，不弹出重复的弹框
            if (exitDialog != null && (exitDialog == null || exitDialog!!.isShowing)) {
                return
            }
            // If the lookup returns the key itself, no dialog is shown and exit is reported as
            // cancelled with -112; otherwise the looked-up text becomes the dialog message.
            val msg = if (PlatformTools.getString("combo_platform_ensure_exit") == "combo_platform_ensure_exit") {
                CallbackManager.getInstance().callExitResult(-112, "user exit cancel in combo")
                return
            } else {
                //有提示语，取提示语
                PlatformTools.getString("combo_platform_ensure_exit")
            }
            val activity = SDKConfig.getInstance().activity
            val cancel = PlatformTools.getString("combo_platform_cancel")
            val ensure = PlatformTools.getString("combo_platform_ensure")
            exitDialog = EnsureTwoBtnDialog(activity, msg, cancel, ensure, true)
            // Cancel reports -112 and clears the reference; only the right button calls the
            // channel's exit.
            exitDialog!!.setLeftCallback {
                exitDialog?.dismiss()
                CallbackManager.getInstance().callExitResult(-112, "user exit cancel in combo")
                exitDialog = null
            }
            exitDialog!!.setRightCallback {
                exitDialog?.dismiss()
                exitDialog = null
                mTemp.exit()
            }
            exitDialog!!.setCancelCallback {
                CallbackManager.getInstance().callExitResult(-112, "user exit cancel in combo")
                exitDialog = null
            }
            exitDialog!!.show()
        } else {
            mTemp.exit()
        }
    }

    /**
     * Relies on SDKConfig holding an activity; the block is run on that activity's UI thread.
     */
    private fun runOnUiThread(callback: () -> Unit) {
        SDKConfig.getInstance().activity.runOnUiThread(callback)
    }

    /**
     * Posts the comboConfig request with the current game region code and channel id in a who map
     * wrapped in a CommonRequestEntity; the result is only logged with trace info and nothing is
     * reported through CallbackManager.
     */
    fun setEnv(env: String?) {
        ComboNetClient.default_()
                .requestWithUrlId("comboConfig")
                .withRequestConfig {
                    val map = HashMap<String, Any?>()
                    val who = HashMap<String, Any>()
                    who["game_biz"] = ConfigCenter.currentGameRegionCode()
                    who["channel_id"] = SDKInfo.channelId.toString()
                    who["environment_code"] = "gradle_defined"
                    map["who"] = who
                    setRequestPostBody(
                            GsonUtils.toString(
                                    CommonRequestEntity()
                                            .also {
                                                it.data = map
                                            }
                            )
                    )
                    setSmartReplace(true)
                }
                .enqueue(object : ComboCallback<ConfigCenterEntry<HashMap<String, MutableList<String>>>>() {
                    // One trace object per request collects the result, the response or error text
                    // and the error code before being logged under setEnv.
                    private val platformTrace = MDKTrace()

                    override fun onSuccess(response: ConfigCenterEntry<HashMap<String, MutableList<String>>>) {
                        ComboLog.d(response)
                        platformTrace.putExtra("result", "onSuccess")
                                .putExtra("response", GsonUtils.toString(response))
                        ComboLog.i("request success!", platformTrace.traceInfo("setEnv"))
                    }

                    override fun onFailure(errCode: Int, t: Throwable) {
                        platformTrace.putExtra("result", "onFailure")
                                .putExtra("response", t.message)
                                .putExtra("errCode", errCode.toString())
                        ComboLog.e("request failed : $errCode , $t", throwable = t, extraParams = platformTrace.traceInfo("setEnv"))
                    }
                })
    }

    /**
     * The overloads below differ only in which arguments they accept; each forwards to the next
     * with nulls for the rest until the last one posts the work.
     */
    @Deprecated(message = "请勿使用")
    fun loginVerify(json: JSONObject) {
        loginVerify(null, json)
    }

    fun loginVerify(mTemp: PlatformTemp? = null, json: JSONObject) {
        loginVerify(mTemp, json, null)
    }

    fun loginVerify(json: JSONObject, result: LoginListener? = null) {
        loginVerify(null, json, result, null)
    }

    fun loginVerify(mTemp: PlatformTemp?, json: JSONObject, result: LoginListener? = null) {
        loginVerify(mTemp, json, result, null)
    }

    fun loginVerify(json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        loginVerify(null, json, result, paramsGetListener)
    }

    /**
     * The game's login callback is fetched from CallbackManager at call time, so a callback
     * registered afterwards is not used for this verify.
     */
    fun loginVerify(mTemp: PlatformTemp?, json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        //获取到loginCallback
        val loginCallback = CallbackManager.getInstance().loginCallback
        loginVerify(mTemp, json, result, paramsGetListener, loginCallback)
    }

    /**
     * Always hops to the UI thread before running loginVerifyTask, so callers may invoke it from
     * any thread as long as SDKConfig has an activity.
     */
    fun loginVerify(mTemp: PlatformTemp?, json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null, loginCallback: IAccountModule.ILoginCallback?) {
        runOnUiThread {
            loginVerifyTask(json, paramsGetListener, loginCallback)
        }
    }

    /**
     * Notified after a successful login result has been delivered to the game.
     */
    interface LoginListener {
        fun onSuccess()
    }

    /**
     * 由于逻辑为延迟返回，需要调用方传入一个回调
     */
    interface LoginVerifyWithParamsListener {
        fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(code: Int, message: String)
    }

    /**
     * Shows the user agreement with uaParams serialised to JSON and finishes login according to
     * the user's choice; when ComboInternal has no UA module nothing happens, so no login result
     * is reported.
     */
    private fun showUserAgreement(uaParams: Map<String, String>,
                                  entity: PlatformApiServer.LoginVerifyEntity,
                                  paramsGetListener: ParamsGetListener?,
                                  loginVerifyWithParamListener: LoginVerifyWithParamsListener?,
                                  result: LoginListener?) {
        val uaModuleInternal = ComboInternal.uaInternal()
        uaModuleInternal?.let {
            val params = GsonUtils.toString(uaParams)
            it.showWithToken(params, object : IUAModule.IUACallback {
                override fun onShown() {
                    // Records that the agreement was displayed and hides the progress view so the
                    // user can interact with the screen.
                    isShow = true
                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }

                // Skipping and accepting finish login identically: the entity plus any extra
                // params becomes the result map, code 0 goes to the game, the listener is told,
                // and the same map is stored for data reporting.
                override fun onSkip(reason: String) {
                    val isLogin = isShow
                    val map = entity.toMap(paramsGetListener?.addParams())
                    CallbackManager.getInstance().callLoginResult(0, "login success!!", map)
                    result?.onSuccess()
                    ComboDataReportUtils.setAccount(map)
                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)

                }

                override fun onAccept() {
                    val isLogin = isShow
                    val map = entity.toMap(paramsGetListener?.addParams())
                    CallbackManager.getInstance().callLoginResult(0, "login success!!", map)
                    result?.onSuccess()
                    ComboDataReportUtils.setAccount(map)
                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                }

                // Refusal reports -102 and hides progress; on channel 1 the current channel object
                // in PlatformModule is also logged out.
                override fun onRefuse() {
                    CallbackManager.getInstance().callLoginResult(-102, "login cancel!")
                    ProgressViewUtils.hide(SDKConfig.getInstance().activity)
                    if (SDKInfo.channelId == 1) {
                        //渠道账号登出，combo账号登出
                        PlatformModule.mTemp?.logout()
                    }
                }
            })
        }
    }


    /**
     * Replays a success result using the saved cloudLoginCallback map, without any server call.
     */
    fun justCallbackVerify() {
        CallbackManager.getInstance().callLoginResult(0, "login success!!", cloudLoginCallback)
    }

    /**
     * Like loginVerify, but runs justLoginVerifyTask on the UI thread and passes no login
     * callback.
     */
    fun justLoginVerify(json: JSONObject, result: LoginListener? = null, paramsGetListener: ParamsGetListener? = null) {
        runOnUiThread {
            justLoginVerifyTask(json, paramsGetListener)
        }
    }

    /**
     * 设置游戏位置信息
     *
     * @param map 游戏内需要获取到的游戏位置信息
     */

    fun map2extData(map: Map<String, Any?>?) {
        // A null map leaves game data untouched, including the caller's account id.
        if (map == null) {
            return
        }

        // Works on a copy so the five known keys can be removed before the remainder is copied
        // into extData; the caller's map is not changed.
        val mutiMap = map.toMutableMap()

        val gameData = SDKData.getInstance().gameData
        if (mutiMap.containsKey("server_id")) {
            // Values are stored through toString, so a numeric 1001 becomes "1001".
            gameData.serverId = mutiMap["server_id"].toString()
            mutiMap.remove("server_id")
        }
        if (mutiMap.containsKey("server_name")) {
            gameData.serverName = mutiMap["server_name"].toString()
            mutiMap.remove("server_name")
        }
        if (mutiMap.containsKey("role_id")) {
            gameData.roleId = mutiMap["role_id"].toString()
            mutiMap.remove("role_id")
        }
        if (mutiMap.containsKey("role_name")) {
            gameData.roleName = mutiMap["role_name"].toString()
            mutiMap.remove("role_name")
        }
        if (mutiMap.containsKey("role_level")) {
            gameData.roleLevel = mutiMap["role_level"].toString()
            mutiMap.remove("role_level")
        }

        // Whatever remains becomes extData, with null values stored as empty strings; e.g.
        // {server_id=1001, zone=null} sets serverId to "1001" and extData[zone] to "".
        for (mutableEntry in mutiMap.entries) {
            gameData.extData[mutableEntry.key] = mutableEntry.value?.toString() ?: ""
        }

        // Read from the original map; account_id is not among the removed keys, so it also lands
        // in extData, and a missing value sets an empty account id.
        SDKInfo.getCallerInfo().accountId = map["account_id"] as String? ?: ""
    }

    /**
     * Needs a non-null params map and an attached context; otherwise it returns without reporting
     * any result.
     */
    fun willEnterGame(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        if (paramsMap == null)
            return
        if (context == null) {
            ComboLog.e("willEnterGame failed because context is null!")
            return
        }

        // The body carries app id, channel, the logged-in user's open id and token, and the region
        // and uid taken from game data set via map2extData.
        val map = HashMap<String, Any?>().also {
            it["app_id"] = SDKInfo.getEnvInfo().appId
            it["channel_id"] = SDKInfo.channelId
            it["open_id"] = SDKData.getInstance().userData?.openId
            it["combo_token"] = SDKData.getInstance().userData?.token
            it["role"] = HashMap<String, String?>().also {
                it["region"] = SDKData.getInstance().gameData.serverId
                it["uid"] = SDKData.getInstance().gameData.roleId
            }
        }
        ComboNetClient.default_()
                .requestWithUrlId("beforeVerify")
                .withRequestConfig {
                    setRequestPostBody(map)
                    setClazz(PlatformApiServer.BeforeVerifyOld::class.java)
                    setSmartReplace(true)
                }
                .enqueue(object : ComboResponseCallback<PlatformApiServer.BeforeVerifyEntity>() {
                    override fun onSuccess(response: PlatformApiServer.BeforeVerifyEntity?) {
                        if (response != null) {
                            // Real-name and guardian checks take priority: the game gets -118 or
                            // -119, and the channel method named in the framework's function table
                            // is invoked with the original params instead of entering the game.
                            if (response.isRealname) {
                                CallbackManager.getInstance().callWillEnterGameResult(-118, PlatformTools.getString("oversea_realname"))
                                ClassUtils.invoke(temp, FrameworkHandler.getInstance().getFuncName("login_realName")!!, paramsMap)
                            } else if (response.isGuardian) {
                                CallbackManager.getInstance().callWillEnterGameResult(-119, PlatformTools.getString("oversea_guardian"))
                                ClassUtils.invoke(temp, FrameworkHandler.getInstance().getFuncName("login_guardian")!!, paramsMap)
                            } else {
                                // The heartbeat flag is stored on the user data and, when set,
                                // starts anti-indulgence pinging before success is reported.
                                SDKData.getInstance().userData?.setHeartBeat(response.isHeartbeat)
                                if (response.isHeartbeat) {
                                    ping()
                                }
                                CallbackManager.getInstance().callWillEnterGameResult(0, "willEnterGame success")
                                temp?.onEnterGame(SDKData.getInstance().gameData)
                            }
                        } else {
                            // A null body is treated as success with an empty message and the game
                            // still enters.
                            CallbackManager.getInstance().callWillEnterGameResult(0, "")
                            temp?.onEnterGame(SDKData.getInstance().gameData)
                        }
                    }

                    override fun onFailure(errCode: Int, t: Throwable) {
                        // Only error -108 blocks entry, reported as -117 with the exception
                        // message; any other failure still lets the game enter with code 0.
                        if (errCode == -108) {
                            CallbackManager.getInstance().callWillEnterGameResult(-117, t.message
                                    ?: "")
                        } else {
                            CallbackManager.getInstance().callWillEnterGameResult(0, "")
                            temp?.onEnterGame(SDKData.getInstance().gameData)
                        }
                    }
                })
    }

    /**
     * Needs params and a logged-in user; otherwise it returns, logging only in the second case.
     */
    fun pay(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        if (paramsMap == null)
            return

        if (SDKData.getInstance().userData == null) {
            ComboLog.e("未登录")
            return
        }

        // getParams turns missing or null values into "", so amount is null for "" or non-integer
        // text such as "6.5", and 600 for "600".
        val amount = getParams(paramsMap, "amount")?.let { it.toIntOrNull() }
        val productId = getParams(paramsMap, "product_id")
        val productName = getParams(paramsMap, "product_name")
        val productDesc = getParams(paramsMap, "product_desc")
        val gameOrderId = getParams(paramsMap, "order_id")
        val currency = getParams(paramsMap, "currency")
        val notifyUrl = getParams(paramsMap, "notify_url")
        val priceTier = getParams(paramsMap, "price_tier")
        val goodPlat = getParams(paramsMap, "goods_plat")
        val bizMeta = getParams(paramsMap, "biz_meta")


        // The expend param travels as extInfo and ends up in the order's note field.
        val extInfo = getParams(paramsMap, "expend")



        // The channel object's special info, when present, is added to the order body as a JSON
        // string.
        createOrderId(amount, productId, currency, productName, productDesc, gameOrderId, notifyUrl, priceTier, extInfo, temp?.createOrderSpecialInfo,
                payCallback(temp, productId, productName, productDesc, extInfo, currency, goodPlat, bizMeta))
    }

    @Deprecated(message = "这里逻辑看起来无用，先不管了")
    fun setLanguage(temp: PlatformTemp?, paramsMap: Map<String, Any?>?) {
        if (paramsMap == null) {
            ComboLog.e("set language but the param is null!")
            return
        }
        if (context == null) {
            ComboLog.e("parse language failed because context is null!")
            return
        }

        // Uses the string form of default_key as the language code and hands result handling to
        // setLanguageCallback.
        MultiLangManager.setLanguage(ComboApplication.getContext(), paramsMap["default_key"].toString(), false, setLanguageCallback(temp, paramsMap))
    }

    fun getString(str: String): String {
        return MultiLangManager.getString(str)
    }


    /**
     * Oversea configs delegate to the channel object; otherwise price tiers for the currency are
     * requested and handed, together with the data array, to listPriceTierCallback.
     */
    fun getProductList(temp: PlatformTemp?, paramMap: Map<String, Any?>?) {
        if (paramMap == null) {
            CallbackManager.getInstance().callOtherResult("login_get_product_list", -118, "getProductList failed | params are empty")
            return
        }
        if (ConfigCenter.currentConfig().isOversea) {
            temp?.getProductList(paramMap)
        } else {
            try {
                // Casts throw ClassCastException when the params hold other types; that lands in
                // the catch below and is reported as -118.
                var currency = paramMap["currency"] as String?
                val productJSONArray = paramMap["data"] as JSONArray?
                if (TextUtils.isEmpty(currency)) {
                    // An empty or missing currency defaults to CNY.
                    currency = "CNY"
                }
                // An empty product array is rejected before any request is sent.
                if (productJSONArray == null || productJSONArray.length() == 0) {
                    CallbackManager.getInstance().callOtherResult("login_get_product_list", -118, "getProductList failed | param data is empty")
                    return
                }
                val map = hashMapOf(
                        "currency" to currency
                )
                // Traced before the request; the catch block records a different stage through
                // tracePay.
                MDKTracker.tracePay(0, 1)
                ComboNetClient.default_()
                        .requestWithUrlId("listPriceTier")
                        .withRequestConfig {
                            setClazz(PriceTierEntity::class.java)
                            setRequestPostBody(
                                    map
                            )
                        }
                        .enqueue(listPriceTierCallback(productJSONArray, currency))
            } catch (e: Exception) {
                CallbackManager.getInstance().callOtherResult("login_get_product_list", -118, "getProductList failed | param productId_list does not exists")
                MDKTracker.tracePay(0, 3)
                ComboLog.w("getProductList failed | param productId_list does not exists", e)
            }
        }
    }


    private fun createOrderId(
            amount: Int?,
            productId: String?,
            currency: String?,
            productName: String?,
            productDesc: String?,
            gameOrderId: String?,
            notifyUrl: String?,
            priceTier: String?,
            expend: String?,
            special: Map<String, Any?>?,
            callback: (comboOrderId: String?, amount: Int?, currency: String?, orderId: String?) -> Unit
    ) {

        // Channel 1 skips order creation and calls back immediately with values from the game's
        // params, with no network request and no progress view.
        if (SDKInfo.channelId == 1) {//mdk不创建combo订单
            ComboLog.i("mdk does not create order in combo sdk!")
            callback(gameOrderId, amount, priceTier, notifyUrl)
        } else {
            // who identifies the caller by channel, open id and token, and is not part of the
            // signed data.
            val who = hashMapOf<String, Any?>(
                    "channel_id" to SDKInfo.channelId,
                    "account" to SDKData.getInstance().userData?.openId.toString(),
                    "token" to SDKData.getInstance().userData?.token

            )
            val order = mapOf<String, Any?>(
                    "app_id" to SDKInfo.getEnvInfo().appId,
                    "channel_id" to SDKInfo.channelId,//必传
                    "account" to SDKData.getInstance().userData?.openId.toString(),
                    "country" to SDKInfo.countryCode(),
                    "currency" to currency,
                    "amount" to amount,//必传
                    "region" to SDKData.getInstance().gameData.serverId,//必传
                    "uid" to SDKData.getInstance().gameData.roleId,//必传
                    "goods_num" to 1,
                    "goods_id" to productId,//必传
                    "goods_title" to productName,
                    "goods_extra" to productDesc,
                    "client_type" to SDKInfo.clientType,
                    "device" to SDKInfo.deviceId(),
                    "note" to expend,
                    "delivery_url" to notifyUrl,//必传
                    "price_tier" to priceTier
            )
            val body = hashMapOf<String, Any>(
                    "who" to who,
                    "order" to order
            )
            special?.let {
                body["special_info"] = GsonUtils.toString(it)
            }
            // The sign is computed from the order map and the app key only, so who and
            // special_info do not affect it.
            body["sign"] = com.landaRen.support.utils.Tools.sign(order, SDKInfo.getEnvInfo().appKey)
            // The progress view is shown while the order request is in flight; createOrderCallback
            // receives the caller's callback to continue with the result.
            ProgressViewUtils.show(SDKConfig.getInstance().activity)

            ComboNetClient.default_()
                    .requestWithUrlId("comboCreateOrder")
                    .withRequestConfig {
                        setClazz(CreateOrderEntity::class.java)
                        setRequestPostBody(body)
                    }
                    .enqueue(createOrderCallback(callback))
        }
    }

    /**
     * 启动反沉迷
     */
    fun ping() {
        // Called from willEnterGame when the server response asks for heartbeats.
        AntiIndulgenceManagerV2.getInstance().start()
    }

    /**
     * Never actually returns null: a null map, a missing key and a null value all give "", and
     * anything else gives its toString.
     */
    private fun getParams(map: Map<String, Any?>?, key: String): String? {
        if (map == null)
            return ""
        return if (!map.containsKey(key))
            ""
        else
            if (null == map[key])
                ""
            else
                map[key].toString()
    }

    fun getPriceTier(params: String?) {
    }

    companion object {
        /**
         * Single access point for the shared handler, backed by the lazily created holder.
         */
        val instance = PlatformHolder.holder

        const val LANGUAGE_S = "language_s"

    }
}
