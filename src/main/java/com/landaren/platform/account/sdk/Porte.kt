/*
 * Exposes the account SDK's public calls as one stateless singleton whose methods forward their
 * arguments, mostly unchanged, to the login, token, QR, auth, real-name, report, permission and
 * web helpers. setup is meant to run first, since it hands the application context and config to
 * the stores and helpers that the other calls go through. Most calls are asynchronous and report
 * through nullable callbacks or lambdas that are passed on as given. Where this object invokes a
 * callback itself, it uses safe calls, so a null callback is simply skipped. The getters for the
 * account and tokens are the synchronous exceptions and may return null.
 */
package com.landaren.platform.account.sdk

import android.app.Activity
import android.content.Context

import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.bean.GameAuthInfo
import com.landaren.platform.account.sdk.callback.IActionTicketCallback
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.ILoginFlowErrorListener
import com.landaren.platform.account.sdk.callback.ICrossLoginCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.IGetActionCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.callback.IRealPersonCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.db.AccountDao
import com.landaren.platform.account.sdk.entity.SwitchConfig
import com.landaren.platform.account.sdk.entity.TokenEntity
import com.landaren.platform.account.sdk.jiyan.JiyanUtils
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.login.auth.AuthCalled
import com.landaren.platform.account.sdk.login.auth.AuthCaller
import com.landaren.platform.account.sdk.login.qr.PorteQRLoginManager
import com.landaren.platform.account.sdk.login.realname.RealNameManager
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.login.realperson.web.RealPersonWebHelper
import com.landaren.platform.account.sdk.login.shanyan.ShanyanUtils
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.report.db.ReportEventDao
import com.landaren.platform.account.sdk.risk.RiskManager
import com.landaren.platform.account.sdk.ui.IPorteGeeVerifyEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.platform.account.sdk.usercenter.UserCenterWebHelper
import com.landaren.platform.account.sdk.utils.CryptoUtils
import com.landaren.platform.account.sdk.utils.PermissionUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper

import java.io.UnsupportedEncodingException
import java.util.HashMap

/**
 * 统行证SDK Api入口
 */
object Porte {

    /**
     * Kotlin has no checked exceptions, so this only tells Java callers to handle
     * UnsupportedEncodingException. If it is raised, the init steps after the failing one do not
     * run.
     */
    @Throws(UnsupportedEncodingException::class)
    fun setup(context: Context, config: PorteConfig) {
        // Every step below receives the application context rather than the one passed in, so an
        // Activity given here is never the object handed on.
        val appContext = context.applicationContext

        // The whole config goes only to PorteInfo. The one other config value used here,
        // initDeviceFP, is passed separately to RiskManager.
        PorteInfo.setup(appContext, config)
        AccountDao.init(appContext)
        ReportEventDao.init(appContext)

        // Key-set setup runs after both DAOs have been initialised with the same context.
        CryptoUtils.initKeyset(appContext)

        // 初始化risk
        RiskManager.setup(appContext, config.initDeviceFP)

        // Takes no context and runs after ReportEventDao.init above.
        PorteReportUtils.init()

        // Last step of setup, so custom UI modules are initialised only after the account, report,
        // crypto and risk setup calls have returned.
        PorteCustomUIHelper.initCustomModule()
    }

    /**
     * 获取登录配置
     */
    fun fetchLoginConfig(successAction: (SwitchConfig?) -> Unit) {
        // There is only a success lambda and no failure path at this level, and the SwitchConfig
        // it receives may be null.
        LoginManager.fetchLoginConfig(successAction)
    }

    /**
     * 使用 帐号密码 登录
     */
    fun login(
        activity: Activity,
        username: String,
        password: String,
        callback: ILoginCallback?
    ) {
        // The three login overloads are chosen by argument shape: two strings are username and
        // password, three strings are area code, phone and captcha, and one string is aid.
        LoginManager.login(activity, username, password, callback)
    }

    /**
     *  使用 手机号验证码 登录
     * @param areaCode 手机区号
     * @param phoneNumber 手机号码
     * @param phoneCaptcha 手机验证码
     */
    fun login(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        phoneCaptcha: String,
        callback: ILoginCallback?
    ) {
        // Takes the same areaCode and phoneNumber arguments as loginSendPhoneCaptcha, which
        // requests the code.
        LoginManager.login(activity, areaCode, phoneNumber, phoneCaptcha, callback)
    }

    /**
     *  使用 手机号验证码 登录 下发验证码
     * @param areaCode 手机区号
     * @param phoneNumber 手机号码
     */
    fun loginSendPhoneCaptcha(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        callback: ISendCaptchaCallback?
    ) {
        LoginManager.loginSendPhoneCaptcha(activity, areaCode, phoneNumber, callback)
    }

    /**
     * 使用 gameToken 登录
     * @param accountId 游戏服务器玩家UID
     * @param gameToken 游戏token
     * @param loginType 登录类型
     * @param accountType 账号类型
     * @param nickName 昵称
     * @param showLoading 是否显示loading
     */
    fun loginByGameToken(
        activity: Activity,
        accountId: Int,
        gameToken: String,
        loginType: Int?,
        accountType: Int?,
        nickName: String?,
        showLoading: Boolean,
        callback: ILoginCallback?
    ) {
        // Forwards all eight arguments in the same order. The nullable loginType, accountType and
        // nickName go on unchanged, including null.
        LoginManager.loginByGameToken(
            activity,
            accountId,
            gameToken,
            loginType,
            accountType,
            nickName,
            showLoading,
            callback
        )
    }

    /**
     * 使用sToken登录
     */
    fun loginBySToken(
        stuid: String,
        stoken: String,
        loginType: Int?,
        accountType: Int?,
        callback: ILoginCallback?
    ) {
        // Unlike the password and captcha logins, this takes no Activity.
        LoginManager.loginBySToken(stuid, stoken, loginType, accountType, callback)
    }

    /**
     *  一键登录获取手机号码
     */
    fun oneKeyLoginGetPhone(
        callback: IOneKeyLoginGetPhoneCallback?,
        timeout: Int = ShanyanUtils.LOCAL_PHONE_DEFAULT_TIMEOUT
    ) {
        // timeout defaults to ShanyanUtils.LOCAL_PHONE_DEFAULT_TIMEOUT. Without @JvmOverloads,
        // Java callers must still pass it explicitly.
        LoginManager.oneKeyLoginGetPhone(callback, timeout)
    }

    /**
     *  一键登录
     */
    fun oneKeyLogin(activity: Activity, callback: ILoginCallback?) {
        LoginManager.oneKeyLogin(activity, callback)
    }

    /**
     *  注销
     */
    fun logout(callback: ILogoutCallback?, isServer: Boolean = true) {
        // isServer defaults to true, and only an explicit false forwards false. Java callers must
        // pass it, as with other defaults here.
        LoginManager.logout(callback, isServer)
    }

    /**
     *  获取登录账号
     */
    fun loginCurrentAccount(): Account? {
        // Synchronous read of whatever PorteAccountManager holds; null must be handled when no
        // account is returned.
        return PorteAccountManager.getLoggedAccount()
    }

    /**
     * 清除账号缓存
     */
    fun clearLoggedAccount() {
        return PorteAccountManager.clearLoggedAccount()
    }

    /**
     * 使用aid 登录
     */
    fun login(
        activity: Activity,
        aid: String,
        callback: ILoginCallback?
    ) {
        // The single-string overload, selected when only aid is given besides the activity and
        // callback.
        LoginManager.login(activity, aid, callback)
    }

    /**
     *  检查登录
     */
    @Deprecated(
        message = "请不要再使用本方法",
        replaceWith = ReplaceWith("Porte.loginCheck(activity, true, callback)", imports = ["com.landaren.platform.account.sdk.Porte"])
    )
    fun loginCheck(
        callback: ILoginCallback?
    ) {
        // The deprecated form passes a null Activity and no showLoading, so it behaves however the
        // two-argument LoginManager.loginCheck does. ReplaceWith points callers to the
        // three-argument form with true.
        LoginManager.loginCheck(null, callback)
    }

    fun loginCheck(
        activity: Activity,
        showLoading: Boolean,
        callback: ILoginCallback?
    ) {
        // The argument order changes here: callback is forwarded before showLoading.
        LoginManager.loginCheck(activity, callback, showLoading)
    }

    /**
     * 刷新账号
     */
    fun refreshAccount(
        callback: ILoginCallback?
    ) {
        // Takes no Activity, so there is nothing to pass for showing UI.
        LoginManager.refreshAccount(callback)
    }

    /**
     *  行为验证
     */
    @Deprecated("新接入请勿使用本方法")
    fun actionTicket(actionType: String, callback: IActionTicketCallback?) {
        // The legacy form passes a null sceneType. On success it extracts only the "action_ticket"
        // field with optString, which gives an empty string rather than null when the field is
        // absent.
        LoginManager.actionTicket(
            actionType,
            null,
            { data ->
                val actionTicket = data.optString("action_ticket")
                // The safe call skips delivery when no callback was given, for both success and
                // failure.
                callback?.onSuccess(actionTicket)
            },
            { code, msg ->
                callback?.onFailed(code, msg)
            }
        )
    }

    /**
     *  行为验证
     */
    fun actionTicket(actionType: String, sceneType: String?, callback: IGetActionCallback?) {
        // Unlike the deprecated overload, success hands over the whole data object. Failure goes
        // to a PorteActionTicketClosure4 built around the same callback instead of an inline
        // lambda.
        LoginManager.actionTicket(
            actionType,
            sceneType,
            { data ->
                callback?.onSuccess(data)
            },
            PorteActionTicketClosure4(callback)
        )
    }

    /**
     *  exchange token
     * @param dstTokenType 目标token类型
     * @param mid 发起者mid
     * @param srcTokenStr 源数据
     * @param srcTokenType srcTokenStr 类型，取值同 dstTokenType
     */
    fun exchangeToken(
        dstTokenType: Int, mid: String, srcTokenStr: String, srcTokenType: Int, callback: IExchangeTokenCallback?
    ) {
        // The source token string and its type are wrapped into one TokenEntity. Note that
        // dstTokenType comes first while srcTokenType is the last value argument.
        LoginManager.exchangeToken(dstTokenType, mid, TokenEntity(srcTokenStr, srcTokenType), callback)
    }

    /**
     * 获取请求token，可能为空，谨慎使用
     */
    fun getCookieToken(): String? {
        // Synchronous and may be null; refreshCookieToken is the asynchronous way to obtain a new
        // one.
        return PorteTokenManager.obtainCookieToken()
    }

    /**
     * 刷新cookie token
     */
    fun refreshCookieToken(callback: IRefreshTokenCallback?, showLoading: Boolean = false) {
        // Refreshing means requesting a cookie token by SToken. showLoading defaults to false,
        // unlike logout's true default.
        LoginManager.getCookieTokenBySToken(callback, showLoading)
    }

    /**
     * 获取 ltoken，可能为空，谨慎使用
     */
    fun getLToken(): String? {
        // Synchronous and may be null; refreshLToken is the asynchronous counterpart.
        return PorteTokenManager.obtainLToken()
    }

    /**
     * 刷新ltoken
     */
    fun refreshLToken(callback: IRefreshTokenCallback?) {
        // Mirrors refreshCookieToken but has no showLoading parameter.
        LoginManager.getLTokenBySToken(callback)
    }

    /**
     * 通过 cookie_token 获取用户登录态信息
     * @param cookieToken
     * @param aid 需要校验的aid
     * @param mid 需要校验的mid
     */
    fun getUserAccountInfoByCookieToken(
        cookieToken: String,
        aid: String,
        mid: String,
        callback: ICommonCallback?
    ) {
        // The cookie token is checked against the given aid and mid together; all three are
        // required non-null strings.
        LoginManager.getUserAccountInfoByCookieToken(cookieToken, aid, mid, callback)
    }

    /**
     * 通过 ltoken 获取用户登录态信息
     * @param ltoken
     * @param aid 需要校验的aid
     * @param mid 需要校验的mid
     */
    fun getUserAccountInfoByLToken(
        ltoken: String,
        aid: String,
        mid: String,
        callback: ICommonCallback?
    ) {
        // Same as the cookie-token lookup, but the token argument is an ltoken.
        LoginManager.getUserAccountInfoByLToken(ltoken, aid, mid, callback)
    }

    /**
     *  设置自动化测试相关操作
     */
    fun setAutoTestEnable(enable: Boolean) {
        // Passes the flag straight to RequestUtils, so false is forwarded as well as true.
        RequestUtils.setAutoTest(enable)
    }

    /**
     * 设置debug开关
     */
    fun setDebugEnable(enable: Boolean) {
        // One-way switch: true sets both flags, while false changes nothing. Debug logging
        // therefore cannot be turned off through this method once enabled.
        if (enable) {
            PorteLogUtils.allowD = true
            PorteInfo.debugEnable = true
        }
    }

    /**
     * 设置流程id
     */
    fun setLifeCycleId(id: String) {
        // Overwrites any earlier id; there is no check for an empty or repeated value.
        PorteInfo.lifecycleId = id
    }

    /**
     * 打开找回密码页
     */
    fun loginFindPassword(activity: Activity, callback: ILoginFindPasswordCallback?) {
        // Opens a web page rather than making a request, so it needs an Activity.
        PorteWebViewHelper.openFindPasswordWeb(activity, callback)
    }

    /**
     * 给外部注册上报实现
     */
    fun registTracking(trackInvoke: (Int, Int, HashMap<String, Any>?) -> Unit) {
        // The registered lambda receives two Ints and an optional map for each tracked event.
        PorteReportUtils.registTracking(trackInvoke)
    }

    /**
     * 给外部注册h5 log上报实现
     * @kibanaInvoke log
     */
    @Deprecated("登录SDK已自行实现h5log上报，可以不再调用本方法")
    fun registKibanaReport(kibanaInvoke: (log: String) -> Unit) {
        // Still forwards the lambda even though it is deprecated.
        PorteH5logUtils.registKibanaReport(kibanaInvoke)
    }

    /**
     *  是否新版二维码
     */
    fun isNewQRCode(url: String) = PorteQRLoginManager.isSupportQRCode(url)

    /**
     * 查询二维码状态
     */
    fun fetchQRStatus(url: String, callback: IFetchQRStatusCallback?) {
        // Status arrives only through the callback, keyed by the scanned url.
        PorteQRLoginManager.fetchQRStatus(url, callback)
    }

    /**
     *  确认扫码登录
     *  @param extParam 回传业务方信息
     */
    fun confirmQRLogin(
        activity: Activity,
        url: String,
        extParam: String?,
        callback: IQRLoginCallback?
    ) {
        // extParam is optional and forwarded even when null.
        PorteQRLoginManager.confirmQRLogin(activity, url, extParam, callback)
    }

    /**
     *  取消扫码登录
     */
    fun cancelQRLogin(url: String) {
        // Fire-and-forget: there is no callback, so a failed cancel is not reported here.
        PorteQRLoginManager.cancelQRLogin(url)
    }

    /**
     * 获取授权登录配置
     */
    fun getAuthLoginConfig(
        authKey: String,
        resultAction: (Int?, String?, String?, String?, String?) -> Unit
    ) {
        // resultAction receives five nullable values, one Int and four Strings, exactly as
        // AuthCalled supplies them.
        AuthCalled.getAuthLoginConfig(authKey, resultAction)
    }

    /**
     * 创建授权ticket
     */
    fun createAuthTicket(authInfo: GameAuthInfo, callback: IActionTicketCallback?) {
        // Builds a ticket from GameAuthInfo and reports it through the same ticket callback type
        // as the legacy actionTicket.
        AuthCalled.createAuthTicket(authInfo, callback)
    }

    fun openMYSAuth(
        context: Context, authKey: String,
        packageName: String,
        appSign: String,
        bbsPackageName: String,
        bbsSupportMinVersion: String
    ): Int {
        // Returns the Int from AuthCaller synchronously, before any auth result comes back.
        return AuthCaller.openMYSAuth(context, authKey, packageName, appSign, bbsPackageName, bbsSupportMinVersion)
    }

    fun isAuthConfirmed(resultCode: String?): Boolean {
        // A null resultCode is accepted and passed through.
        return AuthCaller.isAuthConfirmed(resultCode)
    }

    fun loginByAuthTicket(activity: Activity, ticket: String?, nickName: String?, callback: ILoginCallback?) {
        // Both ticket and nickName may be null here.
        AuthCaller.loginByAuthTicket(activity, ticket, nickName, callback)
    }

    fun checkRealName(
        activity: Activity,
        realNameCallback: ICheckRealNameCallback?
    ) {
        // Uses the real-name callback type, not ICommonCallback as realName and rebindRealName do.
        LoginManager.checkRealName(activity, realNameCallback)
    }

    fun realName(
        name: String,
        identity: String,
        callback: ICommonCallback?,
        realPersonToken: String? = null
    ) {
        // realPersonToken defaults to null, so a real-name call without a prior real-person step
        // just omits it.
        RealNameManager.realName(name, identity, callback, realPersonToken)
    }

    fun rebindRealName(
        activity: Activity,
        callback: ICommonCallback?,
        realPersonToken: String? = null
    ) {
        // Needs an Activity, unlike realName.
        RealNameManager.rebindRealName(activity, callback, realPersonToken)
    }

    /**
     * 给外部注册rp action实现，现已不再生效
     * @rpInvoke context, ticket, callback
     */
    @Deprecated("登录SDK已自行集成阿里实人认证SDK，可以不再调用本方法")
    fun registerRPVerifyInvocation(rpInvoke: (context: Context?, ticket: String, callback: IRealPersonCallback?) -> Unit) {
    }

    @Deprecated("新接入请勿使用本方法")
    fun realPerson(
        activity: Activity,
        type: RealPersonType,
        callback: IPorteRealPersonCallback?
    ) {
        // The legacy form maps the RealPersonType enum to its value as a single string argument.
        RealPersonWebHelper.openWeb(activity, type.value, callback)
    }

    fun realPerson(
        activity: Activity,
        actionType: String,
        sceneType: String,
        callback: IPorteRealPersonCallback?
    ) {
        // The newer form passes actionType and sceneType as two separate strings.
        RealPersonWebHelper.openWeb(activity, actionType, sceneType, callback)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        // The host Activity must forward this itself. Only requestCode and resultCode are passed
        // on; the result Intent is not.
        PermissionUtils.onActivityResult(activity, requestCode, resultCode)
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        // Both arrays may be null and are forwarded unchecked.
        PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    fun registerGeeVerifyEventListener(listener: IPorteGeeVerifyEventListener) {
        // The listener is non-null here, while the login-flow error listener below may be null.
        JiyanUtils.registerGeeVerifyEventListener(listener)
    }

    fun registerLoginFlowErrorListener(listener: ILoginFlowErrorListener?) {
        // The name says register, but the call sets a single listener on LoginManager.
        LoginManager.setLoginFlowErrorListener(listener)
    }

    /**
     * 获取跨站token
     * @baseUrl 跨域站点地址
     */
    fun createCrossToken(baseUrl: String, callback: ICrossLoginCallback) {
        // The callback is non-nullable, unlike most calls in this object.
        LoginManager.createCrossToken(baseUrl, callback)
    }

    /**
     *
     * @param activity
     * @param callback 账号中心界面事件回调接口
     * @param comboAppId 账号中心使用的app_id值
     */
    fun openUserCenter(
        activity: Activity,
        callback: IUserCenterCallback?,
        comboAppId: String?
    ) {
        // comboAppId may be null, and the callback is optional.
        UserCenterWebHelper.openWeb(activity, callback, comboAppId)
    }
}
