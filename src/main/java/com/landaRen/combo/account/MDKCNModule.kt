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
     * Built once, on first access, which happens in realInit.
     */
    private val miHoYoSDKNotifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback by lazy {
        miHoYoSDKNotifyCallbackInitializer()
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        // The login lifecycle ID is set before the SDK login starts, so this login is tagged with
        // the CN area and the current device ID.
        LifecycleIdHelper.initLoginLifecycleId(LifecycleIdHelper.AREA.CN, SDKInfo.deviceId())
        MiHoYoSDKProxy.getInstance().login(object : CloudGameLoginCallBack() {
            override fun onSuccess(
                userName: String?,
                loginTypeString: String?,
                account: Account?,
                uid: String?,
                token: String?,
                isGuest: Boolean
            ) {
                super.onSuccess(userName, loginTypeString, account, uid, token, isGuest)
                // No follow-up callback is passed here, so the caller's callback is used only on
                // failure or cancel. The same SDK token fills both token and channelToken.
                ComboLoginManager.loginFinished(
                    LoginStageInfo(
                        token = token,
                        uid = uid,
                        isGuest = isGuest,
                        channelToken = token,
                        isVerified = account?.realNameAuth == true,
                        type = ComboLoginManager.LoginStageType.GET_COMBO_INFO_FINISHED
                    )
                )
                LogHelper.i("CloudGame-登录 success channelUserName: $userName")
            }

            override fun onFailure(code: Int, message: String?) {
                LogHelper.e("CloudGame-登录 error errorCode: $code, errorMsg: $message")
                val err = ComboError(code = ComboError.ERROR_CODE_LOGIN_FAILED, message = message)
                ComboLoginManager.loginFailed(ComboLoginManager.LoginStageType.GET_COMBO_INFO_FAILED, code, err, callback)
            }

            override fun onCancel() {
                LogHelper.e("cloud-login cancel.")
                val err = ComboError(code = ComboError.ERROR_CODE_LOGIN_CANCEL)
                ComboLoginManager.loginFailed(ComboLoginManager.LoginStageType.GET_COMBO_INFO_FAILED, ComboError.ERROR_CODE_LOGIN_CANCEL, err, callback)
            }
        })
    }

    override fun canAutoLogin(): Boolean {
        return MiHoYoSDKProxy.getInstance().canAutoLogin()
    }

    override fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener) {
        ComboLoginManager.registerAutoLoginLoadingListener(listener)
    }

    override fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener) {
        ComboLoginManager.registerLoginStageListener(listener)
    }

    override fun login(callback: IAccountModule.ILoginCallback) {
        MiHoYoSDKProxy.getInstance().login(object : LoginCallback() {
            override fun onCancel() {
                super.onCancel()
                LogHelper.e("login cancel.")
                val err = ComboError(code = ComboError.ERROR_CODE_LOGIN_CANCEL)
                ComboLoginManager.loginFailed(ComboLoginManager.LoginStageType.GET_COMBO_INFO_FAILED, err.code, err, callback)
            }

            override fun onFailure(errCode: Int, errMsg: String?) {
                super.onFailure(errCode, errMsg)
                LogHelper.e("login error errorCode: $errCode, errorMsg: $errMsg")
                val err = ComboError(code = ComboError.ERROR_CODE_LOGIN_FAILED, message = errMsg)
                ComboLoginManager.loginFailed(ComboLoginManager.LoginStageType.GET_COMBO_INFO_FAILED, err.code, err, callback)
            }

            override fun onSuccess(
                userID: String?,
                isOversea: String?,
                account: Account?,
                openToken: String?,
                cb2token: String?,
                isGuest: Boolean
            ) {
                super.onSuccess(userID, isOversea, account, openToken, cb2token, isGuest)
                // Unlike the cloud path, this login isn't complete yet: loginFinished gets a
                // callback that later receives the combo and channel tokens, and only that
                // callback tells the caller about success.
                ComboLoginManager.loginFinished(
                    LoginStageInfo(
                        type = ComboLoginManager.LoginStageType.GET_COMBO_INFO_FINISHED,
                        name = userID,
                        isVerified = account?.realNameAuth == true,
                        isGuest = isGuest
                    ), comboLoginCallback(openToken, userID, isGuest, account?.isNew == true, callback)
                )
                LogHelper.i("login success userId: $userID, isOversea: $isOversea, loginTime: ${account?.date}")
            }
        })
    }

    private fun comboLoginCallback(channelToken: String?, uuid: String?, isGuest: Boolean, isNew: Boolean, callback: IAccountModule.ILoginCallback) : ComboLoginManager.IComboLoginCallback  {
        return object : ComboLoginManager.IComboLoginCallback {
            override fun onSuccess(data: Map<Int, String>) {
                // Only whether each token is present is logged, never its value.
                LogHelper.i("loginAuthToken received: ${data[ComboLoginManager.LoginAuthTokenType.COMBO] != null}")
                LogHelper.i("channelToken received: ${data[ComboLoginManager.LoginAuthTokenType.CHANNEL] != null}")
                val loginInfo = MDKCNLoginInfo(
                    userName = uuid,
                    comboToken = data[ComboLoginManager.LoginAuthTokenType.COMBO],
                    channelToken = data[ComboLoginManager.LoginAuthTokenType.CHANNEL],
                    isGuest = isGuest,
                    isNew = isNew,
                    channelId = SDKInfo.channelId
                )
                // onSuccess fires before onDisplay, and statistics only see the login after the
                // caller has it.
                callback.onSuccess(loginInfo)
                callback.onDisplay()
                ThirdSDKStatisticsManager.onLoginComplete(loginInfo)
                // This stores the open token from the SDK login, not data[CHANNEL]. It runs after
                // the caller and the statistics have been notified.
                addOpenTokenToUserData(channelToken)
                LogHelper.i("get combo token and channelToken success.")
            }

            override fun onFailure(e: ComboError, failedType: ComboLoginManager.LoginStageType?) {
                LogHelper.e("get combo token and channelToken success, message: ${e.message}")
                ComboLoginManager.loginFailed(failedType ?: ComboLoginManager.LoginStageType.GET_COMBO_INFO_FAILED, e.code, e, callback)
            }
        }
    }

    /**
     * Does nothing when userData is null. A JSONException on parse happens before the write-back,
     * so data stays as it was. org.json removes "open_token" when token is null rather than
     * storing null.
     */
    private fun addOpenTokenToUserData(token: String?) {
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

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        MiHoYoSDKProxy.getInstance().logout(object : LogoutCallback() {
            override fun onSuccess(userID: String) {
                ComboLoginManager.logoutFinished()
                callback?.onSuccess(userID, null)
            }

            override fun onFailure(errCode: Int) {
                val err = ComboError(code = errCode)
                // The ComboError carries only the code, so its message may be null; the caller
                // then gets "".
                callback?.onFailure(err.message ?: "", err)
            }
        })
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        // When StringUtils.isEmpty flags these values, the stored auto-login token and uid are
        // left untouched.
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
        // amount must not be null: !! throws NullPointerException before the SDK is called, and no
        // callback fires. The arguments are positional, and their order differs from this method's
        // parameter order.
        MiHoYoSDKProxy.getInstance().pay(
            amount!!, productName, gameProductId, productDesc,
            orderId, encodeOrder, foreignSerial, expend, goodsPlat, bizMeta,
            object : PayCallback() {
                override fun onSuccess(
                    message: String?,
                    payAmount: Int,
                    goodsID: String
                ) {
                    callback.onSuccess(message)
                    // Statistics use the requested amount and gameProductId, not the payAmount and
                    // goodsID reported back.
                    ThirdSDKStatisticsManager.onShopComplete(com.landaren.combo.account.model.ShopInfo(
                        currencyAmount = amount,
                        goodsId = gameProductId
                    ))
                    ThirdSDKStatisticsManager.onPurchaseFinished()
                }

                override fun onFailure(errCode: Int, errMsg: String?) {
                    // The SDK error code is dropped. Only the message reaches the caller, with ""
                    // for null.
                    callback.onFailure(errMsg ?: "", null)
                }
            })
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
        // The activity is handed to the SDK before init. activity() reads SDKConfig on each call.
        MiHoYoSDKProxy.getInstance().setActivity(activity())
        val area = SDKData.getInstance().channelParams
        val config = GameConfig().apply {
            gameKey = area.gameBiz
            appKey = area.cpAppKey
            taptapClientId = ConfigCenter.packageConfig().accountConfig().optString("taptap_client_id")
            bbsAuthKey = ConfigCenter.packageConfig().accountConfig().optString("bbs_auth_key")
            gameResourceName = SDKInfo.game()
            // Interpolation turns a null appId into the text "null".
            comboId = "${SDKInfo.envInfo.appId}"
            deviceId = SDKInfo.deviceId()
        }
        MiHoYoSDKProxy.getInstance().init(activity(), config, object : InitCallback() {
            override fun onSuccess(extraMsg: String?) {
                callback.onSuccess(true)
            }

            override fun onFailure(errCode: Int, errMsg: String?) {
                callback.onFailure(errMsg ?: "")
            }
        })
        // This runs as soon as init has been called, without waiting for init to succeed. The lazy
        // callback is built once on first access and reused.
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
        // MDKConfig's accountId wins. Otherwise the current account's uid is used, or "" when
        // neither exists.
        return MDKConfig.getInstance().accountId ?: MDKAccountManager.getCurrentAccount()?.uid ?: ""
    }

    override fun getAccountType(): String {
        // Same fallback order as getAccountId, with the account type turned into a string.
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
        // The SDK takes region first and userId second, the reverse of this method.
        MiHoYoSDKProxy.getInstance().onEnterGame(region, userId)
    }

    override fun onGameExit() {
        // Both anti-indulgence and fatigue reminders stop on exit.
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
        LoginManager.getInstance().registerMiHoYoNotifyCallback(callback)
    }

    override fun invalidLoginState() {
        // The account is cleared before listeners hear of the switch, so onAccountSwitch sees no
        // current account.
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
        MiHoYoSDKProxy.getInstance().openBindMobileWeb(BindMobileCallback(callback))
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openBindEmailWeb(BindEmailCallback(callback))
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openRealNameWeb(BindRealNameCallback(callback))
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        MiHoYoSDKProxy.getInstance().openVerifyEmailWeb(VerifyEmailCallback(callback))
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        MiHoYoSDKProxy.getInstance().bind(GuestBindPhoneCallback(callback))
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        callback.onSuccess(JSONObject())
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        MiHoYoSDKProxy.getInstance().switchRole(SwitchRoleCallback(callback))
    }

    /**
     * Scan login also needs qrEnabled from the init data.
     */
    override fun hasScanLogin(): Boolean {
        // guests on channel 1 cannot use scan login
        return SDKData.getInstance().initData.qrEnabled && !(SDKInfo.channelId == 1 && SDKData.getInstance().userData?.getDataByKey("guest") == true)
    }

    override fun openScanCode(params: String) {
        val qrManager = QRManager.instance
        qrManager.open(params)
    }
}
