// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had) that the combo account
// module calls: its login shows a plain login screen (LoginView) whose account comes from the
// passport layer Porte, so the game gets the passport server's answer; a game that set saved
// credentials (setAutoLoginTokenAndUid) is logged in by Porte with them, without the screen. A guest
// (the SDK's own guest server) can bind a phone on the SDK's bind panel.
// The user center and the binding pages are the passport's web pages (Porte's web platform), opened
// through Porte's web handler. Billing can't be had: pay answers unpaid, unless a test's own call set paid.
package com.landaRen.sdk.platform

import android.app.Activity
import android.widget.Toast
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.LoginView
import com.landaRen.sdk.platform.module.login.GuestBindView
import com.landaRen.sdk.platform.module.login.GuestServer
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaren.combo.account.ChannelPersonlInfoUtils
import com.landaren.combo.interf.IAccountModule
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.IGetActionCallback
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.platform.account.sdk.usercenter.UserCenterCallbackType
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.constant.AccountType
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import org.json.JSONObject

class MiHoYoSDKProxy private constructor() {

    private var activity: Activity? = null
    private var initialised = false

    // Credentials the game saved from an earlier login, used by the next login.
    private var autoLoginUid: String? = null
    private var autoLoginToken: String? = null
    private var autoLoginAccount: String? = null

    private var loginView: LoginView? = null

    // the token of the logged-in guest, while the login is a guest's
    private var guestToken: String? = null

    /** The order id of the last pay. */
    var lastOrderId: String = ""
        private set

    /** Whether a pay succeeds; only a test sets it. */
    var paid = false

    fun setActivity(activity: Activity?) {
        this.activity = activity
        MDKConfig.getInstance().activity = activity
    }

    fun init(activity: Activity?, config: GameConfig, callback: InitCallback) {
        setActivity(activity)
        MDKConfig.getInstance().gameConfig = config
        callback.onSuccess()
    }

    fun initFinish() {
        initialised = true
    }

    fun setEnv() {
    }

    fun setAutoLoginTokenAndUid(uid: String?, token: String?, account: String?) {
        autoLoginUid = uid
        autoLoginToken = token
        autoLoginAccount = account
    }

    fun login(callback: LoginCallback) {
        val activity = activity ?: run {
            callback.onFailed(-1, "no activity")
            return
        }
        val uid = autoLoginUid?.toIntOrNull()
        val token = autoLoginToken
        if (uid != null && !token.isNullOrEmpty()) {
            // Saved credentials are used once; a refused one brings the login screen.
            autoLoginUid = null
            autoLoginToken = null
            // the saved account name tells its kind: an e-mail, a phone number or a user name
            val accountType = when {
                autoLoginAccount.isNullOrEmpty() -> null
                autoLoginAccount!!.contains('@') -> AccountType.EMAIL_ACCOUNT.type
                autoLoginAccount!!.all { it.isDigit() } -> AccountType.PHONE_ACCOUNT.type
                else -> AccountType.USERNAME_ACCOUNT.type
            }
            Porte.loginByGameToken(activity, uid, token, null, accountType, null, true, object : ILoginCallback {
                override fun onSuccess(account: Account?) {
                    if (account == null) showLogin(activity, callback) else loggedIn(account, callback)
                }

                override fun onFailed(code: Int, msg: String?) {
                    showLogin(activity, callback)
                }

                override fun onCancel(code: Int) {
                    showLogin(activity, callback)
                }
            })
            return
        }
        showLogin(activity, callback)
    }

    private fun showLogin(activity: Activity, callback: LoginCallback) {
        loginView?.dismiss()
        loginView = LoginView(activity, { loggedIn(it, callback) }, { callback.onCancel() }, { guestLogin(callback) }).also { it.show() }
    }

    /** The device logs in as a guest of the login SDK's guest server. */
    private fun guestLogin(callback: LoginCallback) {
        val device = MDKConfig.getInstance().gameConfig?.deviceId ?: ""
        GuestServer.call("guest/login", JSONObject().put("device", device)) { retcode, msg, data ->
            if (retcode != 0 || data == null) {
                callback.onFailed(retcode, msg)
                return@call
            }
            loginView?.dismiss()
            loginView = null
            guestToken = data.optString("token")
            MDKConfig.getInstance().accountId = data.optString("guest_id")
            MDKConfig.getInstance().accountType = GUEST_ACCOUNT_TYPE
            callback.onSuccess(data.optString("guest_id"), guestToken, true, false, false)
        }
    }

    private fun loggedIn(account: Account, callback: LoginCallback) {
        loginView = null
        guestToken = null
        MDKConfig.getInstance().accountId = account.aid
        MDKConfig.getInstance().accountType = account.accountType.toString()
        callback.onSuccess(account.aid ?: "", account.tokenStr, false, false, false)
    }

    fun logout(callback: LogoutCallback) {
        Porte.logout(object : ILogoutCallback {
            override fun onSuccess() {
                MDKConfig.getInstance().clearCurrentAccount()
                callback.onSuccess()
            }

            override fun onFailed(code: Int, msg: String?) {
                callback.onFailed(msg)
            }
        }, true)
    }

    /** A role switch keeps the account logged in. */
    fun switchRole(callback: LogoutCallback) {
        callback.onSuccess()
    }

    fun showLoginSuccessTips() {
        val name = accountName
        activity?.let {
            Toast.makeText(it, "欢迎回来，$name", Toast.LENGTH_SHORT).show()
        }
    }

    fun onEnterGame(region: String?, userId: String?) {
    }

    private fun currentAccount(): Account? = PorteAccountManager.getCurrentAccount()

    val accountName: String
        get() = currentAccount()?.getShowName() ?: ""

    /**
     * The account name with all but its first two and last characters hidden; a phone account's name is its
     * phone as the passport hands it, already masked (138****0002), so it is not masked again.
     */
    val desenAccountName: String
        get() {
            val name = accountName
            if (name.length <= 3 || currentAccount()?.accountType == AccountType.PHONE_ACCOUNT.type) return name
            return name.take(2) + "*".repeat(name.length - 3) + name.last()
        }

    val isCurrentAccountBindMobile: Boolean
        get() = !currentAccount()?.mobile.isNullOrEmpty()

    val isCurrentAccountRealName: Boolean
        get() = !currentAccount()?.realName.isNullOrEmpty()

    /** The current account's bindings, as JSON. */
    val userState: String
        get() = JSONObject()
            .put("bind_mobile", isCurrentAccountBindMobile)
            .put("bind_email", !currentAccount()?.email.isNullOrEmpty())
            .put("real_name", isCurrentAccountRealName)
            .toString()

    fun pay(
        amount: Int, productName: String?, gameProductId: String?, productDesc: String?,
        orderId: String?, encodeOrder: String?, foreignSerial: String?, expend: String?,
        goodsPlat: String?, bizMeta: String?, callback: PayCallback
    ) {
        lastOrderId = orderId ?: ""
        if (paid) {
            callback.onSuccess(PAY_TYPE, orderId, emptyMap())
        } else {
            callback.onFailed(PAY_TYPE, "unpaid")
        }
    }

    /**
     * The user center: the passport's web page, opened through the combo SDK's passport module
     * (Porte). Closing it answers the game; a page that switched, deleted or lost the account tells
     * the SDK's listeners (the game hears "logout") before it answers.
     */
    fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        val activity = activity
        val passport = MDKInternal.passportPlatform()
        if (activity == null || passport == null) {
            callback.onFailed(-1, "user center unavailable")
            return
        }
        passport.openUserCenter(activity, object : IUserCenterCallback {
            override fun onResult(type: UserCenterCallbackType, code: Int?, msg: String?) {
                when (type) {
                    UserCenterCallbackType.USER_CLOSE, UserCenterCallbackType.CHANGE_PWD ->
                        callback.onSuccess(type.name.lowercase())
                    UserCenterCallbackType.UNREGISTER, UserCenterCallbackType.SWITCH_ACCOUNT -> {
                        accountGone()
                        callback.onSuccess(type.name.lowercase())
                    }
                    UserCenterCallbackType.ACCOUNT_INVALID -> {
                        accountGone()
                        callback.onFailed(code ?: -1, msg ?: "")
                    }
                    UserCenterCallbackType.FAILED -> callback.onFailed(code ?: -1, msg ?: "")
                }
            }
        }, null)
    }

    private fun accountGone() {
        MDKConfig.getInstance().clearCurrentAccount()
        LoginManager.getInstance().notifyCallbacks.forEach { it.onAccountSwitch() }
    }

    /** The personal information the game collected: the combo SDK's list page for the logged-in account. */
    fun openPersonalInfo() {
        ChannelPersonlInfoUtils.open()
    }

    fun openBindMobileWeb(callback: WebBindCallback) {
        openBindWeb("bind_mobile", "/bind/mobile", callback) { uid ->
            LoginManager.getInstance().notifyCallbacks.forEach { it.onBindPhoneNotify(uid) }
        }
    }

    fun openBindEmailWeb(callback: WebBindCallback) {
        openBindWeb("bind_email", "/bind/email", callback) {}
    }

    fun openRealNameWeb(callback: WebBindCallback) {
        openBindWeb("bind_realname", "/realname", callback) { uid ->
            LoginManager.getInstance().notifyCallbacks.forEach { it.onRealNameNotify(uid) }
        }
    }

    fun openVerifyEmailWeb(callback: WebBindCallback) {
        openBindWeb("verify_email", "/verify/email", callback) {}
    }

    /**
     * A binding page: the passport's web platform, opened with an action ticket for the logged-in
     * account. The page binds on its server and then posts its result ("resultCallback", type =
     * the action); a bind that succeeded closes the page and tells the SDK's listeners. The game gets
     * the page's result (its code, message and data), or null when the page is closed first.
     */
    private fun openBindWeb(actionType: String, route: String, callback: WebBindCallback, bound: (String) -> Unit) {
        val activity = activity
        val openWeb = PorteCustomUIHelper.webHandler
        if (activity == null || openWeb == null) {
            callback.onResult(null)
            return
        }
        Porte.actionTicket(actionType, null, object : IGetActionCallback {
            override fun onSuccess(data: JSONObject?) {
                var answered = false
                JsFactory.register("resultCallback", WebNotifyBridge(object : IWebNotifyCallback {
                    override fun onNotify(data: WebNotifyData) {
                        if (data.type != actionType || answered) return
                        answered = true
                        JsFactory.remove("resultCallback")
                        if (data.code == 0) {
                            bound(currentAccount()?.aid ?: "")
                            PorteWebViewHelper.webCallClose()
                        }
                        callback.onResult(JSONObject().put("ret", data.code).put("msg", data.message ?: "")
                            .put("data", data.responseData ?: "").toString())
                    }
                }))
                val url = "${PorteInfo.webPlatBaseUrl}?action_ticket=${data?.optString("action_ticket")}" +
                    "&action_type=$actionType&client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}" +
                    "&app_id=${PorteInfo.appId}&succ_back_type=resultCallback%3A$actionType#$route"
                openWeb(activity, url, false, object : DefaultWebEventListener() {
                    override fun onCloseButtonClick() {
                        super.onCloseButtonClick()
                        if (!answered) {
                            answered = true
                            JsFactory.remove("resultCallback")
                            callback.onResult(null)
                        }
                    }
                })
            }

            override fun onFailed(code: Int, msg: String?) {
                callback.onResult(JSONObject().put("ret", code).put("msg", msg ?: "").toString())
            }
        })
    }

    /**
     * A guest binds a phone on the SDK's bind panel (the SDK tells its listeners the bind is open);
     * the phone becomes his account. Only a guest can; passport accounts are never guests.
     */
    fun bind(callback: BindCallback) {
        val activity = activity
        val token = guestToken
        if (activity == null || token == null) {
            callback.onFailed("not a guest account")
            return
        }
        LoginManager.getInstance().notifyCallbacks.forEach { it.onOpenBind() }
        GuestBindView(activity, token, { guestId, aid, stoken ->
            guestToken = null
            MDKConfig.getInstance().accountId = aid
            MDKConfig.getInstance().accountType = "1"
            LoginManager.getInstance().notifyCallbacks.forEach { it.onBindUserCenterNotify(guestId, aid, stoken) }
            callback.onSuccess(guestId, aid, stoken)
        }, { callback.onFailed("bind cancelled") }).show()
    }

    companion object {
        private const val PAY_TYPE = 0
        private const val GUEST_ACCOUNT_TYPE = "0"
        private val instance = MiHoYoSDKProxy()

        @JvmStatic
        fun getInstance(): MiHoYoSDKProxy = instance
    }
}
