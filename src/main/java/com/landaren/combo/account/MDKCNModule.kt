/*
 * Adapts the account channel interface to the SDK proxy singleton, as an object whose only state
 * is a lazily built notify callback. realInit gives the proxy the current activity and a
 * GameConfig, starts its init and registers the notify callback with LoginManager. Login, logout,
 * pay, binding and role switching wrap the caller's callback in a closure object handed to the
 * proxy, so results come back asynchronously through those closures. Account id and type queries
 * read MDKConfig first and fall back to the current account.
 */
package com.landaren.combo.account

import android.app.Activity
import android.app.Application

import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.account.antiaddiction.AntiIndulgenceManager
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.platform.utilities.LifecycleIdHelper

import org.json.JSONException
import org.json.JSONObject

object MDKCNModule : BaseChannelAccountModule() {

    /**
     * Built on first use and kept for the object's life; realInit passes it to
     * registerNotifyCallback, which wraps it in a new closure on every call.
     */
    private val miHoYoSDKNotifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback by lazy {
        MDKCNModuleRealInitClosure2()
    }

    /**
     * Unlike login, this starts a login lifecycle id for the CN area, keyed by the device id,
     * before calling the proxy.
     */
    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.CN, SDKInfo.deviceId())
        MiHoYoSDKProxy.getInstance().login(MDKCNModuleCloudGameLoginClosure(callback))
    }



    override fun login(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(MDKCNModuleLoginClosure(callback))
    }

    /**
     * Only packages the login result and the caller's callback into a ComboLoginManager callback;
     * no work happens until that callback is invoked.
     */
    internal fun comboLoginCallback(channelToken: String?, uuid: String, isGuest: Boolean, isNew: Boolean, callback: IAccountModule.ILoginCallback) : ComboLoginManager.IComboLoginCallback  {
        return MDKCNModuleComboLoginCallbackClosure(channelToken, uuid, isGuest, isNew, callback)
    }

    /**
     * Rewrites the stored user data JSON with an open_token field. With no user data nothing
     * happens, and if the stored data is not valid JSON the exception is printed and the data
     * stays unchanged. Because org.json's put removes the key for a null value, a null token drops
     * any existing open_token.
     */
    internal fun addOpenTokenToUserData(token: String?) {
        if (SDKData.getInstance().userData != null) {
            try {
                var userDataOb =
                    JSONObject(SDKData.getInstance().userData!!.data)
                userDataOb.put("open_token", token)
                SDKData.getInstance().userData!!.data = userDataOb.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The callback may be null; it goes into the closure as given.
     */
    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        MiHoYoSDKProxy.getInstance().logout(MDKCNModuleLogoutClosure(callback))
    }

    /**
     * Hands the values to the proxy for auto login only when StringUtils.isEmpty does not flag
     * them; otherwise it returns without touching the proxy.
     */
    override fun setAccount(uid: String?, token: String?, account: String?) {
        if (StringUtils.isEmpty(uid, token, account)) {
            return
        }
        MiHoYoSDKProxy.getInstance().setAutoLoginTokenAndUid(uid, token, account)
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        MiHoYoSDKProxy.getInstance().openUserCenter(callback)
    }

    override fun openPersonalInfo() {
        MiHoYoSDKProxy.getInstance().openPersonalInfo()
    }

    override fun closeUserCenter() {

    }

    override fun hasUserCenter(): Boolean {
        return true
    }

    override fun hasForum(): Boolean {
        return false
    }

    override fun openForum() {

    }

    override fun logoutType(): IChannelModule.LogoutType {
        return IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
    }

    override fun exitType(): IChannelModule.ExitType {
        return IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
    }

    /**
     * Reports success at once without asking the player, matching exitType, which returns the
     * no-dialog type.
     */
    override fun exitGame(callback: IAccountModule.IExitCallback) {
        callback.onSuccess("exit success.")
    }

    override fun hasCustomerService(): Boolean {
        return false
    }

    override fun openCustomerService() {

    }

    override fun createRole() {

    }

    override fun levelUp() {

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
        // The amount is unwrapped with !!, so a null amount throws before the proxy is called. The
        // proxy takes the arguments in its own order, with productName ahead of gameProductId, so
        // keep this mapping in step if either signature changes.
        MiHoYoSDKProxy.getInstance().pay(
            amount!!, productName, gameProductId, productDesc,
            orderId, encodeOrder, foreignSerial, expend, goodsPlat, bizMeta,
            MDKCNModulePayClosure(amount, gameProductId, callback))
    }

    override fun getAccountName(): String {
        return MiHoYoSDKProxy.getInstance().accountName
    }

    override fun getAsteriskAccountName(): String {
        return MiHoYoSDKProxy.getInstance().desenAccountName
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return null
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // The proxy receives the activity before init is called; both calls read it from
        // SDKConfig.
        MiHoYoSDKProxy.getInstance().setActivity(activity())
        val area = SDKData.getInstance().channelParams
        // Game and app keys come from the channel parameters, third-party ids from the runtime
        // config, and the combo id is the app id turned into a string.
        val config = GameConfig().apply {
            gameKey = area.gameBiz
            appKey = area.cpAppKey
            taptapClientId = ConfigCenter.runtimeConfig().taptapId()
            bbsAuthKey = ConfigCenter.runtimeConfig().bbsAuthKey()
            gameResourceName = SDKInfo.game()
            comboId = "${SDKInfo.envInfo.appId}"
            deviceId = SDKInfo.deviceId()
        }
        MiHoYoSDKProxy.getInstance().init(activity(), config, MDKCNModuleRealInitClosure(callback))
        // Registration runs right after init is requested, without waiting for the init callback.
        registerNotifyCallback(miHoYoSDKNotifyCallback)
    }

    override fun getServerId(): String {
        return ""
    }

    override fun getRoleId(): String {
        return ""
    }

    override fun getRoleLevel(): String {
        return ""
    }

    override fun getAccountId(): String {
        // Prefers the id held by MDKConfig, then the current account's uid, then an empty string;
        // for example, no configured id and an account with uid 1001 gives "1001".
        return MDKConfig.getInstance().accountId ?: MDKAccountManager.getCurrentAccount()?.uid ?: ""
    }

    override fun getAccountType(): String {
        // Same fallback order as getAccountId, with the account type converted to text.
        return MDKConfig.getInstance().accountType ?: MDKAccountManager.getCurrentAccount()?.type?.toString() ?: ""
    }

    override fun getPassportAppId(): String {
        return PassportBridge.appId
    }

    override fun onGameInitStart() {
        // unused
    }

    override fun onGameInitSuccess() {
        // unused
    }

    override fun onGameEnter(userId: String, region: String) {
        // The proxy takes region before userId, the reverse of this method's parameter order.
        MiHoYoSDKProxy.getInstance().onEnterGame(region, userId)
    }

    override fun onGameExit() {
        // Stops both the anti-indulgence and the fatigue reminders when the player leaves the
        // game.
        AntiIndulgenceManager.getInstance().stop()
        FatigueRemindManager.stop()
    }

    override fun init(context: Application) {
        // unused
    }

    override fun setEnvironment(env: Int) {
        MiHoYoSDKProxy.getInstance().setEnv()
    }

    override fun setLanguage(lang: String) {
        // unused
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        // Each call wraps the given callback in a new closure and adds it to LoginManager; nothing
        // here removes earlier registrations.
        LoginManager.getInstance().registerMiHoYoNotifyCallback(MDKCNModuleMiHoYoSDKNotifyCallbackClosure(callback))
    }

    override fun invalidLoginState() {
        // The current account is cleared before any listener is told, then every callback held by
        // LoginManager gets onAccountSwitch in list order.
        MDKConfig.getInstance().clearCurrentAccount()
        LoginManager.getInstance().notifyCallbacks.forEach {
            it.onAccountSwitch()
        }
    }

    private fun activity(): Activity {
        return SDKConfig.getInstance().activity
    }

    override fun isAccountBindMobile(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountBindMobile
    }

    override fun isAccountRealName(): Boolean {
        return MiHoYoSDKProxy.getInstance().isCurrentAccountRealName
    }

    override fun getBindState(): String {
        return MiHoYoSDKProxy.getInstance().userState
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindMobileWeb(MDKCNModuleBindMobileClosure(callback))
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb(MDKCNModuleBindEmailClosure(callback))
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb(MDKCNModuleBindRealNameClosure(callback))
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb(MDKCNModuleVerifyEmailClosure(callback))
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        MiHoYoSDKProxy.getInstance().bind(MDKCNModuleGuestBindPhoneClosure(callback))
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        // Always succeeds with an empty JSON object and performs no check of its own.
        callback.onSuccess(JSONObject())
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        MiHoYoSDKProxy.getInstance().switchRole(MDKCNModuleSwitchRoleClosure(callback))
    }

    override fun hasScanLogin(): Boolean {
        // guests on channel 1 cannot use scan login
        return SDKData.getInstance().initData.qrEnabled && !(SDKInfo.channelId == 1 && SDKData.getInstance().userData?.getDataByKey("guest") == true)
    }

    override fun openScanCode(params: String?) {
        // Uses the shared QRManager instance and passes params through unchanged, including null.
        val qrManager = QRManager.instance
        qrManager.open(params)
    }
}
