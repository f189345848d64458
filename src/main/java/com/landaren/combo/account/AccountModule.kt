/*
 * Serves as the account entry point for game calls: Dispatcher turns a function name and its
 * parameters into a call on a ForInvoke method, which wraps the caller's IInvokeCallback in a
 * closure and calls the IAccountModule-style method. Those methods add SDK-side steps, such as
 * performance marks, trackers, ComboLoginManager state and default confirm dialogs, then forward
 * to channelImpl, the one channel implementation chosen from runtime config. All three delegate
 * fields hold that same object, so every forwarded call lands on one instance. Touching
 * AccountModule first runs its init block, which hands channelImpl to ComboLoginManager and ties
 * anti-addiction and fatigue reminders to the app going to the foreground or background.
 */
package com.landaren.combo.account

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import androidx.annotation.MainThread
import com.landaren.combo.SDKInternalTracer
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.account.goods.GoodsPlatform
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report
import com.landaren.combo.account.price.PriceTierManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.tracer.ComboTracker
import com.landaren.combo.tracer.SDKInitEvent
import com.landaren.platform.utilities.LifecycleIdHelper
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.EnsureTwoBtnDialog
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject

object AccountModule : IChannelModule, ICNChannelModule, IGameLifecycle {
    /**
     * 渠道对象代理，IChannelModule 接口部分的功能委托给此对象实现
     */
    private val channelDelegate: BaseChannelAccountModule = channelImpl
    /**
     * ICNChannelModule 接口部分的功能委托给此对象实现
     */
    private val secondaryDelegate: BaseChannelAccountModule = channelImpl
    /**
     * 游戏生命周期代理对象
     */
    private val gameExitDelegate: BaseChannelAccountModule = channelImpl
    @JvmField
    var exitDialog: EnsureTwoBtnDialog? = null
    @JvmField
    var logoutDialog: EnsureTwoBtnDialog? = null

    @MainThread
    override fun init(context: Application) {
        // Anti-addiction is set up and the invoke interceptor and logout callback are registered
        // before the channel's own init is called, so both hooks exist by the time the channel
        // starts.
        AntiIndulgenceManager.instance.init()
        ComboInternal.registerInvokeInterceptor(AccountModuleInitClosure(context))
        ComboLoginManager.setComboLogoutCallback(AccountModuleInitClosure2())
        channelImpl.init(context)
    }

    /**
     * 带统一回调的 init 接口
     */
    @MainThread
    fun realInitForInvoke(callback: IInvokeCallback) {
        // The abnormal check runs before realInit. A non-NORMAL result answers the caller with
        // -115 and the check's message, and realInit is never reached; onActionEnd is called on
        // both paths.
        ComboInternal.performanceModule()?.onActionStart("COMBO_INIT","NET")
        val result = AbnormalCheck.checkResult
        if (result.code != AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(IAccountModule.INIT_ERROR, result.msg)
            ComboInternal.performanceModule()?.onActionEnd("COMBO_INIT", "FAILURE")
            return
        }
        // The init result reaches the caller through this closure; the COMBO_INIT end mark below
        // is recorded as soon as realInit returns, without waiting for that result.
        realInit(AccountModuleRealInitForInvokeClosure(callback))
        ComboInternal.performanceModule()?.onActionEnd("COMBO_INIT")
    }

    /**
     * 带统一回调的 login 接口
     */
    @MainThread
    fun loginForInvoke(callback: IInvokeCallback) {
        // Only the LOGIN start is marked here; this method records no end mark itself.
        ComboInternal.performanceModule()?.onActionStart("LOGIN","UI")
        login(AccountModuleLoginForInvokeClosure(callback))
    }

    /**
     * 带统一回调的 logout 接口
     */
    @MainThread
    fun logoutForInvoke(callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("LOGOUT","UI")
        logout(AccountModuleLogoutForInvokeClosure(callback))
    }

    /**
     * 带统一回调的 logoutWithoutConfirm 接口
     */
    @MainThread
    fun logoutWithoutConfirmForInvoke(callback: IInvokeCallback) {
        // Unlike logoutForInvoke, this starts no LOGOUT performance mark.
        logoutWithoutConfirm(AccountModuleLogoutWithoutConfirmForInvokeClosure(callback))
    }

    /**
     * 带统一回调的 enterGame 接口
     */
    @MainThread
    fun enterGameForInvoke(params: String?, callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("ENTER_GAME","LOCAL")
        // The caller gets success before enterGameSuccess runs, so the reply does not wait for
        // role info tracking, anti-addiction start or fatigue reminders.
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.onActionEnd("ENTER_GAME")
    }

    override fun onGameEnter(userId: String, region: String) {
        channelImpl.onGameEnter(userId,region)
    }

    @MainThread
    override fun onGameInitStart() {
        channelImpl.onGameInitStart()
    }

    @MainThread
    override fun onGameInitSuccess() {
        channelImpl.onGameInitSuccess()
    }

    @MainThread
    override fun onGameReconnection() {
        channelImpl.onGameReconnection()
    }

    @MainThread
    fun willEnterGameForInvoke(params: String?, callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("WILL_ENTER_GAME","LOCAL")
        // Same steps as enterGameForInvoke under the WILL_ENTER_GAME mark and reply text; both run
        // enterGameSuccess, so anti-addiction and fatigue reminders start after either call.
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.onActionEnd("WILL_ENTER_GAME")
    }

    /**
     * 带统一回调的 switchRole 接口
     */
    @MainThread
    fun switchRoleForInvoke(callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.onActionStart("SWITCH_ROLE","LOCAL")
        // switchRole wraps this closure again, so on success ComboLoginManager records the logout
        // first, then the caller is answered and the SWITCH_ROLE mark is closed.
        switchRole(AccountModuleSwitchRoleForInvokeClosure(callback))
    }

    fun guestBindPhoneForInvoke(callback: IInvokeCallback) {
        guestBindPhone(AccountModuleGuestBindPhoneForInvokeClosure(callback))
    }

    /**
     * createRole 接口
     */
    @MainThread
    fun createRoleForInvoke(params: String?) {
        // The params go to ComboLoginManager before the channel's createRole runs; no reply is
        // sent, since this entry point has no callback.
        ComboLoginManager.resolveUserData(params)
        channelImpl.createRole()
    }

    /**
     * levelUp 接口
     */
    @MainThread
    fun levelUpForInvoke(params: String?) {
        // Order is ComboLoginManager, then the notice module, then the channel; like
        // createRoleForInvoke it sends no reply.
        ComboLoginManager.resolveUserData(params)
        ComboInternal.noticeInternal()?.levelUp(params)
        channelImpl.levelUp()
    }

    @MainThread
    fun setServerIdForInvoke(params: String?) {
        // Null or empty params leave the stored server id unchanged; the !! below cannot throw
        // because TextUtils.isEmpty returns true for null.
        if (!TextUtils.isEmpty(params)) {
            SDKData.getInstance().gameData.serverId = params!!
            ComboInternal.noticeInternal()?.setServerID("")
        }
    }

    @MainThread
    fun payForInvoke(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        MDKTracker.tracePay(0, 4)

        val payPlatformInternal = ComboInternal.payPlatformInternal()
        // 第三方支付代理
        if (payPlatformInternal?.didUsePayPlatform() == true && SDKInfo.getChannelId() == 1) {
            // Reached only when the pay platform exists, reports itself in use and the channel id
            // is 1; for example, channel id 2 with the platform in use still goes through
            // createOrderId below.
            payPlatformInternal.startPay(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                orderId,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
            return
        }

        // Otherwise an order is created first; the closure keeps the product details and, once
        // ComboLoginManager returns the real order id and amount, calls pay with them. Here expend
        // comes after priceTier and the channel's extensionCreateOrderParams are added.
        ComboLoginManager.createOrderId(
            amount, gameProductId, currency, productName, productDesc,
            orderId, notifyUrl, priceTier, expend, extensionCreateOrderParams(),
            goodsPlat, bizMeta, AccountModulePayForInvokeClosure(gameProductId, productName, productDesc, expend,
                    currency, goodsPlat, bizMeta, amount, callback)
        )
    }

    /**
     * 带统一回调的 exit 接口
     */
    @MainThread
    fun exitForInvoke(callback: IInvokeCallback) {
        // The channel's exit type decides who asks the player to confirm.
        val type = channelImpl.exitType()
        if (type == IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            || type == IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
        ) {
            val title = PlatformTools.getString("combo_platform_ensure_exit")
            val cancelText = PlatformTools.getString("combo_platform_cancel")
            val confirmText = PlatformTools.getString("combo_platform_ensure")
            // Channels that do not implement exit, or have no dialog of their own, get the SDK's
            // default confirm dialog, and the reply is left to its action closure.
            CommonUIManager.showDefaultConfirm(title, cancelText, confirmText, AccountModuleExitForInvokeExitActionClosure(callback))
            return
        }
        // Channels with their own exit flow handle confirmation inside exitGame.
        exitGame(AccountModuleExitForInvokeClosure(callback))
    }

    /**
     * 带统一回调的 getPriceTier 接口
     * @deprecated 已由 GET_PRODUCT_LIST 接口替代
     */
    @MainThread
    @Deprecated("use GET_PRODUCT_LIST")
    fun getPriceTierForInvoke(params: String?, callback: IInvokeCallback) {
        ComboLoginManager.fetchPriceTier(params, AccountModuleGetPriceTierForInvokeClosure(callback))
    }

    /**
     * GET_PRODUCT_LIST 方法
     */
    @MainThread
    fun getProductListForInvoke(currency: String?, data: String?, callback: IInvokeCallback) {
        // PriceTierManager decides on each call which backend serves the list; both paths end in
        // the same caller callback through different closures.
        if (PriceTierManager.useV2Interface()) {
            PriceTierManager.fetchProductList(currency, data, AccountModuleGetProductListForInvokeClosure(callback))
        } else {
            ComboLoginManager.fetchProductList(currency, data, AccountModuleGetProductListForInvokeClosure2(callback))
        }
    }

    /**
     * 通过商品平台获取商品列表
     */
    @MainThread
    fun getListGoodsForInvoke(
        authKey: String?,
        authKeyVersion: String?,
        currency: String?,
        goodsIdList: String?,
        goodsTypeList: String?,
        callback: IInvokeCallback
    ) {
        // Taken before the report and fetch and handed to the closure, so the closure holds the
        // time this call started.
        val elapsedRealtime = SystemClock.elapsedRealtime()

        MDKTracker.traceGoodsPlatform(1)

        // Null arguments go into the report map as null values.
        GoodsPlatH5Report.payModuleKibanaReport("pay_get_goods",
            mapOf(
                "msg" to "call function",
                "auth_key" to authKey,
                "auth_version" to authKeyVersion,
                "currency" to currency,
                "goods_id_list" to goodsIdList,
                "goods_type_list" to goodsTypeList
            )
        )

        GoodsPlatform.fetchGoods(authKey, authKeyVersion, currency, goodsIdList, goodsTypeList, AccountModuleGetListGoodsForInvokeClosure(callback, elapsedRealtime))
    }

    @MainThread
    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    @MainThread
    override fun openForum() {
        channelImpl.openForum()
    }

    @MainThread
    override fun openPersonalInfo() {
        channelImpl.openPersonalInfo()
    }

    @MainThread
    override fun hasUserCenter(): Boolean {
        // Read from SDK init data instead of being asked of the channel, unlike the other has
        // checks here.
        return SDKData.getInstance().initData.enableUserCenter
    }

    override fun getAccountName(): String {
        return channelImpl.getAccountName()
    }

    override fun getAsteriskAccountName(): String {
        return channelImpl.getAsteriskAccountName()
    }

    /**
     * 带统一回调的 openUserCenter 接口
     */
    @MainThread
    fun openUserCenterForInvoke(callback: IInvokeCallback) {
        openUserCenter(AccountModuleOpenUserCenterForInvokeClosure(callback))
    }

    @MainThread
    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        channelImpl.openUserCenter(callback)
    }

    @MainThread
    override fun closeUserCenter() {
        channelImpl.closeUserCenter()
    }

    @MainThread
    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    @MainThread
    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    @MainThread
    override fun hasScanLogin(): Boolean {
        return channelImpl.hasScanLogin()
    }

    override fun openScanCode(params: String?) {
        channelImpl.openScanCode(params)
    }

    @MainThread
    override fun isAccountBindMobile(): Boolean {
        return channelImpl.isAccountBindMobile()
    }

    @MainThread
    override fun isAccountRealName(): Boolean {
        return channelImpl.isAccountRealName()
    }

    override fun getBindState(): String {
        return channelImpl.getBindState()
    }

    fun bindMobileForInvoke(callback: IInvokeCallback) {
        bindMobile(AccountModuleBindMobileForInvokeClosure(callback))
    }

    fun bindEmailForInvoke(callback: IInvokeCallback) {
        bindEmail(AccountModuleBindEmailForInvokeClosure(callback))
    }

    fun bindRealNameForInvoke(callback: IInvokeCallback) {
        bindRealName(AccountModuleBindRealNameForInvokeClosure(callback))
    }

    fun verifyEmailForInvoke(callback: IInvokeCallback) {
        verifyEmail(AccountModuleVerifyEmailForInvokeClosure(callback))
    }

    @MainThread
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // ComboLoginManager is told init has started before the channel starts, and the init event
        // is logged right after the channel call returns, not when init completes.
        ComboLoginManager.gameInitStart()
        channelImpl.realInit(AccountModuleRealInitClosure(callback))
        ComboTracker.log(SDKInitEvent(1), "", "", "")
    }

    @MainThread
    override fun login(callback: IAccountModule.ILoginCallback) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)
        // A new login lifecycle id for the CN area is created on every login call, keyed with the
        // device id.
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.CN, SDKInfo.deviceId())
        channelImpl.login(callback)
    }

    @MainThread
    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl.switchRole(AccountModuleSwitchRoleClosure(callback))
    }

    @MainThread
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // Stays null when the caller passed no callback, so the channel then receives null instead
        // of a wrapper.
        var wrapperCallback: IAccountModule.ILogoutCallback? = null
        callback?.let {
            wrapperCallback = AccountModuleLogoutWrapperCallbackClosure(callback)
        }

        // Channels without their own logout dialog get the SDK's default confirm; its action
        // closure receives both the caller's callback and the wrapper.
        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            || channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
        ) {
            val title = PlatformTools.getString("combo_account_ensure_logout")
            val cancelText = PlatformTools.getString("combo_platform_cancel")
            val confirmText = PlatformTools.getString("combo_platform_ensure")
            CommonUIManager.showDefaultConfirm(
                title,
                cancelText,
                confirmText,
                AccountModuleLogoutLogoutActionClosure(callback, wrapperCallback)
            )
            return
        }
        // Channels with their own logout dialog receive the wrapper directly.
        channelImpl.logout(wrapperCallback)
    }

    @MainThread
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        // Unlike logout, the callback is passed through unwrapped and no confirm dialog is shown.
        channelImpl.logoutWithoutConfirm(callback)
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        channelImpl.setAccount(uid, token, account)
    }

    @MainThread
    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        channelImpl.checkAntiAddiction(callback)
    }

    @MainThread
    override fun setEnvironment(env: Int) {
        // Config is reloaded through ComboLoginManager before the channel switches environment.
        ComboLoginManager.loadConfigWhenSetEnvironment()
        channelImpl.setEnvironment(env)
    }

    @MainThread
    override fun getRoleId(): String {
        // Role id, server id and role level come from SDKData game data, not from the channel.
        return SDKData.getInstance().gameData.roleId
    }

    @MainThread
    override fun getServerId(): String {
        return SDKData.getInstance().gameData.serverId
    }

    @MainThread
    override fun getRoleLevel(): String {
        return SDKData.getInstance().gameData.roleLevel
    }

    private fun enterGameSuccess(params: String?) {
        // Runs in this order: role info to the tracer, the enter-game event, ComboLoginManager,
        // then anti-addiction and fatigue reminders start.
        SDKInternalTracer.setGameRoleInfo(params)
        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
        ComboLoginManager.enterGameSuccess(params)
        AntiIndulgenceManager.instance.start()
        FatigueRemindManager.start(ComboApplication.getContext())
    }

    /**
     * Runs once, the first time AccountModule is touched, after the delegate fields above are set.
     */
    init {
        ComboLoginManager.setAccountModuleImpl(channelImpl)
        LifecycleObservable.registerApplicationObserver(object :
            LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onBackground() {
                // Going to the background stops anti-addiction and pauses fatigue reminders;
                // onForeground undoes both.
                AntiIndulgenceManager.instance.stop()
                FatigueRemindManager.pause()
            }

            override fun onForeground() {
                //用户回到前台，重启防沉迷
                AntiIndulgenceManager.instance.restart()
                FatigueRemindManager.resume(ComboApplication.getContext())
            }
        })
    }

    override fun antiAddictionIntervalTime(): Long {
        // secondaryDelegate is the same object as channelImpl, as are channelDelegate and
        // gameExitDelegate.
        return secondaryDelegate.antiAddictionIntervalTime()
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        channelDelegate.bindEmail(callback)
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        channelDelegate.bindMobile(callback)
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        channelDelegate.bindRealName(callback)
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        channelDelegate.cloudGameLogin(callback)
    }

    override fun createRole() {
        channelDelegate.createRole()
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        channelDelegate.exitGame(callback)
    }

    override fun exitType(): IChannelModule.ExitType {
        return channelDelegate.exitType()
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return channelDelegate.extensionCreateOrderParams()
    }

    override fun gameReconnection() {
        channelDelegate.gameReconnection()
    }

    override fun getAccountId(): String {
        return channelDelegate.getAccountId()
    }

    override fun getAccountType(): String {
        return channelDelegate.getAccountType()
    }

    override fun getLoginData(): IAccountModule.LoginData? {
        return channelDelegate.getLoginData()
    }

    override fun getPassportAppId(): String {
        return channelDelegate.getPassportAppId()
    }

    override fun getQrCodeRawData(): HashMap<String, Any> {
        return secondaryDelegate.getQrCodeRawData()
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        channelDelegate.guestBindPhone(callback)
    }

    override fun invalidLoginState() {
        channelDelegate.invalidLoginState()
    }

    override fun levelUp() {
        channelDelegate.levelUp()
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return channelDelegate.logoutType()
    }

    override fun onGameExit() {
        gameExitDelegate.onGameExit()
    }

    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IAccountModule.IPayCallback
    ) {
        // The order of arguments differs from payForInvoke: currency follows orderId, and the
        // order id, foreign serial and encoded order come from order creation.
        channelDelegate.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            goodsPlat,
            bizMeta,
            callback
        )
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        channelDelegate.registerNotifyCallback(callback)
    }

    override fun setLanguage(lang: String) {
        channelDelegate.setLanguage(lang)
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        channelDelegate.verifyEmail(callback)
    }

    /**
     * Routes string-named game calls to AccountModule; index ties a reply to the caller's request.
     */
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null params become an empty string, and text that is not JSON becomes an empty
            // object, so optString gives an empty string and optInt gives 0 for every missing
            // field.
            val funcParam = params ?: ""
            val jsonObject = try {
                JSONObject(funcParam)
            } catch (e: Exception) {
                JSONObject()
            }
            // create_role, enter_game, set_server_id, will_enter_game, scan_code, level_up and
            // get_price_tier take the raw string; list_goods, pay, set_account and
            // get_product_list read JSON fields; the others take no parameters.
            when (functionName) {
                "init" -> AccountModule.realInitForInvoke(DefaultInvokeCallback(index, "init"))
                "exit" -> AccountModule.exitForInvoke(DefaultInvokeCallback(index, "exit"))
                "logout" -> AccountModule.logoutForInvoke(DefaultInvokeCallback(index, "logout"))
                "login" -> AccountModule.loginForInvoke(DefaultInvokeCallback(index, "login"))
                "create_role" -> AccountModule.createRoleForInvoke(funcParam)
                "enter_game" -> AccountModule.enterGameForInvoke(funcParam, DefaultInvokeCallback(index, "enter_game"))
                "switch_role" -> AccountModule.switchRoleForInvoke(DefaultInvokeCallback(index, "switch_role"))
                "set_server_id" -> AccountModule.setServerIdForInvoke(funcParam)
                "will_enter_game" -> AccountModule.willEnterGameForInvoke(
                    funcParam,
                    DefaultInvokeCallback(index, "will_enter_game"))
                "scan_code" -> AccountModule.openScanCode(funcParam)
                "level_up" -> AccountModule.levelUpForInvoke(funcParam)
                "list_goods" -> AccountModule.getListGoodsForInvoke(
                    jsonObject.optString("auth_key"),
                    jsonObject.optString("auth_version"),
                    jsonObject.optString("currency"),
                    jsonObject.optString("goods_id_list"),
                    jsonObject.optString("goods_type_list"),
                    DefaultInvokeCallback(index, "list_goods")
                )
                "pay" -> {
                    // Example: params of null reach payForInvoke with amount 0 and every text
                    // field empty.
                    AccountModule.payForInvoke(
                        jsonObject.optInt("amount"),
                        jsonObject.optString("product_id"),
                        jsonObject.optString("currency"),
                        jsonObject.optString("product_name"),
                        jsonObject.optString("product_desc"),
                        jsonObject.optString("expend"),
                        jsonObject.optString("order_id"),
                        jsonObject.optString("notify_url"),
                        jsonObject.optString("price_tier"),
                        jsonObject.optString("goods_plat"),
                        jsonObject.optString("biz_meta"),
                        DefaultInvokeCallback(index, "pay")
                    )
                }
                "set_account" -> {
                    // Like several other cases here, such as create_role and open_forum, this
                    // sends no reply to index.
                    AccountModule.setAccount(
                        jsonObject.optString("uid"),
                        jsonObject.optString("token"),
                        jsonObject.optString("account")
                    )
                }
                "get_product_list" -> {
                    AccountModule.getProductListForInvoke(
                        jsonObject.optString("currency"),
                        jsonObject.optString("data"),
                        DefaultInvokeCallback(index, "get_product_list")
                    )
                }
                "open_user_center" -> {
                    AccountModule.openUserCenterForInvoke(DefaultInvokeCallback(index, "open_user_center"))
                }
                "close_user_center" -> {
                    AccountModule.closeUserCenter()
                }
                "open_personal_info" -> {
                    AccountModule.openPersonalInfo()
                }
                "open_customer_service" -> {
                    AccountModule.openCustomerService()
                }
                "open_forum" -> {
                    AccountModule.openForum()
                }
                "bind_mobile" -> {
                    AccountModule.bindMobileForInvoke(
                        DefaultInvokeCallback(index, "bind_mobile")
                    )
                }
                "bind_real_name" -> {
                    AccountModule.bindRealNameForInvoke(
                        DefaultInvokeCallback(index, "bind_real_name")
                    )
                }
                "bind_email" -> {
                    AccountModule.bindEmailForInvoke(
                        DefaultInvokeCallback(index, "bind_email")
                    )
                }
                "verify_email" -> {
                    AccountModule.verifyEmailForInvoke(
                        DefaultInvokeCallback(index, "verify_email")
                    )
                }
                "logout_without_confirm" -> {
                    AccountModule.logoutWithoutConfirmForInvoke(
                        DefaultInvokeCallback(index, "logout_without_confirm")
                    )
                }
                "bind" -> {
                    AccountModule.guestBindPhoneForInvoke(
                        DefaultInvokeCallback(index, "bind")
                    )
                }
                "get_price_tier" -> {
                    AccountModule.getPriceTierForInvoke(
                        funcParam,
                        DefaultInvokeCallback(index, "get_price_tier")
                    )
                }
                else -> {
                    // A negative index means the caller expects no reply, so an unknown name is
                    // then dropped silently.
                    if (index >= 0) {
                        DefaultInvokeCallback(index, "")
                            .callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: $functionName found in combo.")
                    }
                    return
                }
            }
        }

        /**
         * Answers synchronously with a string instead of through a callback.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val funcParam = params ?: ""
            val jsonObject = try {
                JSONObject(funcParam)
            } catch (e: Exception) {
                JSONObject()
            }
            // Boolean checks come back as the text true or false.
            return when (functionName) {
                "is_account_real_name" -> {
                    AccountModule.isAccountRealName().toString()
                }
                "is_account_bind_mobile" -> {
                    AccountModule.isAccountBindMobile().toString()
                }
                "has_user_center" -> {
                    AccountModule.hasUserCenter().toString()
                }
                "has_customer_service" -> {
                    AccountModule.hasCustomerService().toString()
                }
                "has_forum" -> {
                    AccountModule.hasForum().toString()
                }
                "has_scan_func" -> {
                    AccountModule.hasScanLogin().toString()
                }
                "get_bind_state" -> {
                    AccountModule.getBindState().toString()
                }
                "get_account_name" -> {
                    AccountModule.getAccountName().toString()
                }
                "get_asterisk_name" -> {
                    AccountModule.getAsteriskAccountName().toString()
                }
                else -> {
                    // Unknown names return a JSON error string naming the Dispatcher class.
                    return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
                }
            }
        }
    }
}

/**
 * The channel implementation, chosen once when AccountModule is first used; all its calls delegate
 * to it.
 */
internal val channelImpl: BaseChannelAccountModule = instantiateChannelModule()

// Loads the channel implementation named by the "jar_name" runtime config, defaulting to MDKCNModule
private fun instantiateChannelModule(): BaseChannelAccountModule {
    val channelName = ConfigCenter.runtimeConfig().extensionValue("jar_name")
    if (channelName != null) {
        // The class named by jar_name must expose a public getInstance method with no parameters.
        val accountModuleClass = Class.forName(channelName)
        val getInstanceMethod = accountModuleClass.getMethod("getInstance")
        // The class object is passed as receiver, which reflection ignores for a static method; a
        // missing class, a missing method or a result of another type throws here and is not
        // caught.
        return getInstanceMethod.invoke(accountModuleClass) as BaseChannelAccountModule
    }
    // With no jar_name set, the MDKCNModule object is used.
    return MDKCNModule
}
