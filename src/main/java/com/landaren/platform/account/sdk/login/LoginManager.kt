/*
 * Drives every account-login flow against the login service: password, SMS captcha, one-key phone,
 * game token, old stoken and saved-account logins, plus logout, token exchange, real-name checks,
 * action tickets and cross-login tokens. Most entry points first check
 * PorteInfo.applicationContext, then build a LoginApiService with HttpUtils.create, sign the
 * parameter map with RequestUtils.createSign and send the same map with RequestUtils.createBody.
 * They move the call through dispatchDefault and subscribe with a handler pair. Login results pass
 * through afterLogin, afterGameTokenLogin or afterSTokenLogin, which save the account and report
 * success, or make it current without saving and send it to reactivation or real-name handling.
 * Shared state is the current and logged account in PorteAccountManager, the flow-error listener
 * and phoneActionTypeMap.
 */
package com.landaren.platform.account.sdk.login

import android.app.Activity

import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.bean.ReactivateInfo
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.ICrossLoginCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFlowErrorListener
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.constant.LoginType
import com.landaren.platform.account.sdk.constant.TokenType
import com.landaren.platform.account.sdk.entity.GetTokenByOldTokenEntity
import com.landaren.platform.account.sdk.entity.LoginEntity
import com.landaren.platform.account.sdk.entity.SwitchConfig
import com.landaren.platform.account.sdk.entity.TokenEntity
import com.landaren.platform.account.sdk.login.shanyan.ShanyanUtils
import com.landaren.platform.account.sdk.network.CommonResponse
import com.landaren.platform.account.sdk.network.HttpUtils
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.network.RequestStage
import com.landaren.platform.account.sdk.network.RequestUtils
import com.landaren.platform.account.sdk.network.customSubscribe
import com.landaren.platform.account.sdk.network.dispatchDefault
import com.landaren.platform.account.sdk.network.progressSubscribe
import com.landaren.platform.account.sdk.network.simpleSubscribe
import com.landaren.platform.account.sdk.report.PorteReportUtils
import com.landaren.platform.account.sdk.risk.RiskManager
import com.landaren.platform.account.sdk.ui.PorteCustomDialogType
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.torvinor.support.base.utils.DeviceUtils
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.account.sdk.utils.RSAUtils

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.Response

/**
 * A singleton, so the listener and phoneActionTypeMap are shared by every caller in the process.
 * Each request builds a fresh service from the base URL held in PorteInfo at call time, so a
 * changed URL takes effect on the next call.
 */
object LoginManager{

    /**
     * Only stored and returned in this object; the setter replaces any previous listener, and
     * passing null clears it.
     */
    private var loginFlowErrorListener: ILoginFlowErrorListener? = null

    internal fun setLoginFlowErrorListener(listener: ILoginFlowErrorListener?) {
        loginFlowErrorListener = listener
    }

    internal fun getLoginFlowErrorListener(): ILoginFlowErrorListener? = loginFlowErrorListener

    /**
     * The username goes to the H5 log before the context check, so attempts that fail with -20001
     * are still logged. The PWD_LOGIN start report is sent only once the context exists. The empty
     * aigisParam is passed through to loginByPassword as the request's extra argument.
     */
    fun login(activity: Activity, username: String, password: String, callback: ILoginCallback?) {
        PorteH5logUtils.report("porte", "password_login", hashMapOf("msg" to username))
        if(PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
        }else {
            PorteReportUtils.reportLoginStart(LoginType.PWD_LOGIN.type)
            loginByPassword(activity, "", username, password, callback)
        }
    }

    /**
     * Mirrors password login, but with the SMS_LOGIN start report. The raw phone number is logged
     * before any encryption; loginByMobileCaptcha encrypts it for the request body.
     */
    fun login(activity: Activity, areaCode: String, phoneNumber: String, phoneCaptcha: String, callback: ILoginCallback?) {
        PorteH5logUtils.report("porte", "captcha_login", hashMapOf("msg" to phoneNumber))
        if(PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
        }else {
            PorteReportUtils.reportLoginStart(LoginType.SMS_LOGIN.type)
            loginByMobileCaptcha(activity, areaCode, phoneNumber, phoneCaptcha, callback)
        }
    }

    /**
     * Unlike the login entry points, this sends no H5 log and no login-start report. The empty
     * aigisParam is forwarded so sendLoginCaptcha can be reused by callers that do have one.
     */
    fun loginSendPhoneCaptcha(activity: Activity, areaCode: String, phoneNumber: String, callback: ISendCaptchaCallback?) {
        if(PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
        }else {
            sendLoginCaptcha(activity, "", areaCode, phoneNumber, callback)
        }
    }

    /**
     * Only account_id and game_token go to the server. loginType, accountType and nickName are not
     * sent; they go to the handler so they can be stamped onto the returned account, as
     * afterGameTokenLogin does. showLoading is forwarded to customSubscribe, which is why
     * saved-account login passes true and loginCheck passes false.
     */
    fun loginByGameToken(activity: Activity?, accountId: Int, gameToken: String, loginType: Int?, accountType: Int?, nickName: String?, showLoading: Boolean, callback: ILoginCallback?) {
        PorteH5logUtils.report("porte", "gametoken_login", hashMapOf("msg" to accountId))
        if(PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
        }else {
            val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
            // HttpUtils.create can return null, and every request builder here turns that into
            // -20018 instead of sending anything.
            if (service == null) callback?.onFailed(-20018, "")
            else {
                val params = hashMapOf(
                    "account_id" to accountId,
                    "game_token" to gameToken
                )
                // The sign and the body are built from the same params map, so the signature
                // covers exactly the fields the server receives.
                service.getTokenByGameToken(
                    RequestUtils.createSign(params),
                    RequestUtils.createBody(params)
                ).dispatchDefault().customSubscribe(
                    RequestStage.LOGIN.value,
                    showLoading,
                    LoginManagerLoginByGameTokenClosure(accountId, loginType, activity, accountType, nickName, callback),
                    LoginManagerLoginByGameTokenClosure2(callback)
                )
            }
        }
    }

    /**
     * The stuid and stoken are sent as a cookie-format string ("stuid=...;stoken=...") rather than
     * in a body. The sign is therefore computed over an empty map. The optional loginType and
     * accountType only travel to the handler, for use after the token is returned.
     */
    fun loginBySToken(stuid: String, stoken: String, loginType: Int?, accountType: Int?, callback: ILoginCallback?) {
        PorteH5logUtils.report("porte", "old_stoken_login", hashMapOf("msg" to stuid))
        if(PorteInfo.applicationContext == null) {
            callback?.onFailed(-20001, "")
        }else {
            val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
            if (service == null) callback?.onFailed(-20018, "")
            else {
                service.getTokenBySToken(
                    "stuid=$stuid;stoken=$stoken",
                    RequestUtils.createSign(hashMapOf())
                ).dispatchDefault().progressSubscribe(
                    RequestStage.LOGIN.value,
                    LoginManagerLoginBySTokenClosure(stuid, loginType, accountType, callback),
                    LoginManagerLoginBySTokenClosure2(callback)
                )
            }
        }
    }

    /**
     * No request is made here. ShanyanUtils.init receives the callback and timeout unchanged and
     * reports the phone result itself; only a missing context fails here, with -20001.
     */
    fun oneKeyLoginGetPhone(callback: IOneKeyLoginGetPhoneCallback?, timeout: Int) {
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            ShanyanUtils.init(callback, timeout)
        }
    }

    /**
     * The LOGIN network stage is started on the NetworkProgress listener before authorization
     * begins, because this path does not go through a progressSubscribe call that would signal it.
     * Any later failure path must stop it again, as loginByFlash does when no service can be
     * built.
     */
    fun oneKeyLogin(activity: Activity, callback: ILoginCallback?) {
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            PorteReportUtils.reportOnekeyLoginStart()
            NetworkProgress.getListener()?.onNetworkStart(RequestStage.LOGIN.value)
            ShanyanUtils.loginAuth(LoginManagerOneKeyLoginClosure(activity, callback))
        }
    }

    /**
     * The local account is cleared whether or not the server call is made, and before it
     * completes. So even a failed server logout leaves the client logged out. With isServer false
     * the success report and callback run at once.
     */
    fun logout(callback: ILogoutCallback?, isServer: Boolean) {
        PorteH5logUtils.report("porte", "logout", hashMapOf("msg" to isServer))
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            // The copy is taken before clearCurrentAccount, so mid, token and loginType are still
            // there for logoutServer after the manager has dropped the account. A missing account
            // yields null mid and token, which logoutServer rejects with -20002.
            val loggedAccount = PorteAccountManager.getLoggedAccount()?.copy()
            PorteAccountManager.clearCurrentAccount()
            if (isServer) {
                logoutServer(
                    loggedAccount?.mid,
                    loggedAccount?.token,
                    loggedAccount?.loginType ?: LoginType.UN_KNOWN.type,
                    true,
                    callback
                )
            } else {
                PorteReportUtils.reportLogoutFinishSucceed()
                callback?.onSuccess()
            }
        }
    }

    /**
     * deleteAccount, mid and loginType are only handed to the handler; the request itself carries
     * just mid and token. logout always passes true here.
     */
    internal fun logoutServer(
        mid: String?,
        token: TokenEntity?,
        loginType: Int,
        deleteAccount: Boolean,
        callback: ILogoutCallback?
    ) {
        PorteReportUtils.reportLogoutStart()
        // isNullOrEmpty rejects both a null and an empty mid. In that case the failure callback
        // runs first and the finish-failed report follows, so no request is sent.
        if (mid.isNullOrEmpty() || token == null) {
            callback?.onFailed(-20002, "登录态失效，请重新登录")
                PorteReportUtils.reportLogoutFinishFailed()
        } else {
            val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
            if (service == null) {
                callback?.onFailed(-20018, "")
            }
            else {
                val params = hashMapOf(
                    "mid" to mid,
                    "token" to token
                )
                service.logout(RequestUtils.createSign(params), RequestUtils.createBody(params)).dispatchDefault()
                    .simpleSubscribe(
                        LoginManagerLogoutServerClosure(deleteAccount, mid, loginType, callback),
                        LoginManagerLogoutServerClosure2(callback)
                    )
            }
        }
    }

    /**
     * Logs in from a stored account found by aid. The account's tokenType picks the route:
     * game-token accounts are replayed through loginByGameToken with the loading UI shown, and
     * stoken accounts are verified through loginVerify. A missing account fails with -20002 and is
     * logged under "login".
     */
    fun login(activity: Activity, aid: String, callback: ILoginCallback?) {
        PorteH5logUtils.report("porte", "account_list_login", hashMapOf("msg" to aid))
        val account = PorteAccountManager.getAccount(aid)
        if (account == null) {
            PorteH5logUtils.report("login", "account_list_login", hashMapOf("msg" to "not find account: $aid"))
            callback?.onFailed(-20002, "")
        } else if (account.tokenType == TokenType.TOKEN_TYPE_GAME_TOKEN.type) {
            // The stored aid must parse as an Int for the game-token request. For example, "10086"
            // becomes 10086, while a non-numeric aid gives null and the request is not sent.
            val uid = account.aid?.toIntOrNull()
            val token = account.tokenStr
            if (uid != null && token != null) {
                loginByGameToken(activity, uid, token, account.loginType, account.accountType, account.nickName, true, callback)
            }
        } else if (account.tokenType == TokenType.TOKEN_TYPE_STOKEN.type) {
            loginVerify(activity, account, callback, true)
        }
    }

    /**
     * Re-validates the logged account using the same tokenType split as the saved-account login.
     * Here the account comes from getLoggedAccount rather than a lookup by aid.
     */
    fun loginCheck(activity: Activity?, callback: ILoginCallback?, showLoading: Boolean = true) {
        PorteH5logUtils.report("porte", "login_check")
        val account = PorteAccountManager.getLoggedAccount()
        val tokenType = account?.tokenType
        if (account != null && tokenType == TokenType.TOKEN_TYPE_GAME_TOKEN.type) {
            val uid = account.aid?.toIntOrNull()
            val token = account.tokenStr
            if (uid != null && token != null) {
                // The game-token branch always passes showLoading false, whatever the caller asked
                // for; only the stoken branch below honours showLoading.
                loginByGameToken(activity, uid, token, account.loginType, account.accountType, account.nickName, false, callback)
            }
        } else if (tokenType != null && tokenType == TokenType.TOKEN_TYPE_STOKEN.type) {
            loginVerify(activity, account, callback, showLoading)
        }
    }

    /**
     * Verifies a stored mid and token pair. The same loginVerify endpoint is reused by
     * loginRefresh and checkRealName with different handlers, so the response shape is shared by
     * all three. The account and activity go to the handler so it can finish the login with them.
     */
    private fun loginVerify(activity: Activity?, account: Account?, callback: ILoginCallback?, showLoading: Boolean) {
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            if (account == null) callback?.onFailed(-20002, "登录态失效，请重新登录")
            else {
                val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
                if (service == null) callback?.onFailed(-20018, "")
                else {
                    val params = hashMapOf(
                        "mid" to account.mid,
                        "token" to account.token
                    )
                    service.loginVerify(RequestUtils.createSign(params), RequestUtils.createBody(params)).dispatchDefault()
                        .customSubscribe(
                            RequestStage.LOGIN.value,
                            showLoading,
                            LoginManagerLoginVerifyClosure(account, activity, callback),
                            LoginManagerLoginVerifyClosure2(callback)
                        )
                }
            }
        }
    }

    /**
     * The aid and mid are reported before the null check, so an attempt made with no current
     * account is still logged (with null values). The current account comes from
     * getCurrentAccount, not getLoggedAccount as in most other calls here.
     */
    fun refreshAccount(callback: ILoginCallback?) {
        val account = PorteAccountManager.getCurrentAccount()
        PorteH5logUtils.report(
            "account",
            "login_refresh",
            hashMapOf("aid_param" to account?.aid, "mid_param" to account?.mid)
        )
        if (account == null) {
            PorteH5logUtils.report("login", "refreshAccount", hashMapOf("msg" to "current account is null"))
            callback?.onFailed(-20002, "")
        } else {
            loginRefresh(account.mid, account.token, callback)
        }
    }

    /**
     * Uses the same loginVerify request as loginVerify but through simpleSubscribe. So no LOGIN
     * stage and no loading option are involved, and the callback alone receives the result.
     */
    private fun loginRefresh(mid: String?, tokenEntity: TokenEntity?, callback: ILoginCallback?){
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
                val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
                if (service == null) callback?.onFailed(-20018, "")
                else {
                val params = hashMapOf(
                    "mid" to mid,
                    "token" to tokenEntity
                )
                service.loginVerify(RequestUtils.createSign(params), RequestUtils.createBody(params)).dispatchDefault()
                    .simpleSubscribe(
                        LoginManagerLoginRefreshClosure(callback),
                        LoginManagerLoginRefreshClosure2(callback)
                    )
            }
        }
    }

    /**
     * Errors here go through onError rather than onFailed: -20001 for no context and -20002 for no
     * current account. The activity is passed to the handler, which can act on it once the verify
     * response arrives.
     */
    fun checkRealName(activity: Activity, realNameCallback: ICheckRealNameCallback?){
        if(PorteInfo.applicationContext == null) realNameCallback?.onError(-20001, "")
        else {
            val account = PorteAccountManager.getCurrentAccount()
            if (account == null) {
                realNameCallback?.onError(-20002, "")
            } else {
                val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl) ?: return
                val params = hashMapOf(
                    "mid" to account.mid,
                    "token" to account.token
                )
                service.loginVerify(
                    RequestUtils.createSign(params),
                    RequestUtils.createBody(params)
                ).dispatchDefault().simpleSubscribe(
                    LoginManagerCheckRealNameClosure(realNameCallback, activity),
                    LoginManagerCheckRealNameClosure2(realNameCallback)
                )
            }
        }
    }

    /**
     * Requests an action ticket for the logged account. Results are delivered through the two
     * lambdas instead of a callback interface, and every early failure calls failedAction with the
     * same codes used elsewhere.
     */
    fun actionTicket(
        actionType: String,
        sceneType: String?,
        successAction: (JSONObject) -> Unit,
        failedAction: (code:Int, msg:String?) -> Unit
    ){
        PorteH5logUtils.report("porte", "action_ticket", hashMapOf("action_type" to actionType, "scene_type" to sceneType))
        if(PorteInfo.applicationContext == null) failedAction.invoke(-20001, "")
        else {
            val account = PorteAccountManager.getLoggedAccount()
            if (account == null) failedAction.invoke(-20002, "登录态失效，请重新登录")
            else {
                val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
                if (service == null) failedAction.invoke(-20018, "")
                else {
                    val params = hashMapOf(
                        "mid" to account.mid,
                        "token" to account.token,
                        "action_type" to actionType
                    )
                    // scene_type is added only when given, so the server sees no such key at all
                    // rather than a null value. The sign is built after this step, so it covers
                    // the key too.
                    if(sceneType != null){
                        params["scene_type"] = sceneType
                    }
                    service.createActionTicketByToken(
                        RequestUtils.createSign(params),
                        RequestUtils.createBody(params)
                    ).dispatchDefault().simpleSubscribe(
                        LoginManagerActionTicketClosure(successAction, failedAction),
                        LoginManagerActionTicketClosure2(failedAction)
                    )
                }
            }
        }
    }

    /**
     * A general exchange: the caller supplies the source token, its mid and the wanted token type.
     * The response goes through the VERIFY stage instead of LOGIN.
     */
    fun exchangeToken(dstTokenType: Int, mid: String, srcToken: TokenEntity, callback: IExchangeTokenCallback?) {
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
            if (service == null) callback?.onFailed(-20018, "")
            else {
                val params = hashMapOf(
                    "dst_token_type" to dstTokenType,
                    "src_token" to srcToken,
                    "mid" to mid
                )
                service.exchangeToken(RequestUtils.createSign(params), RequestUtils.createBody(params)).dispatchDefault()
                    .progressSubscribe(
                        RequestStage.VERIFY.value,
                        LoginManagerExchangeTokenClosure(callback),
                        LoginManagerExchangeTokenClosure2(callback)
                    )
            }
        }
    }

    /**
     * Reads the switch config from the CDN base URL rather than the login URL, and does no context
     * check. The sign covers app_id and platform, and the same two values go as query arguments. A
     * clientType of "2" becomes platform 2, while a non-numeric one becomes null. If no service is
     * built, the safe-call chain skips everything and successAction never runs. The second handler
     * is passed as one shared instance, not built per call.
     */
    fun fetchLoginConfig(successAction:(SwitchConfig?) -> Unit){
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.cdnBaseUrl)
        service?.getSwitchStatus(
            RequestUtils.createSign(
                hashMapOf(
                    "app_id" to PorteInfo.appId,
                    "platform" to PorteInfo.clientType.toIntOrNull()
                )
            ),
            PorteInfo.appId,
            PorteInfo.clientType.toIntOrNull()
        )?.dispatchDefault()?.simpleSubscribe(
            LoginManagerFetchLoginConfigClosure(successAction),
            LoginManagerFetchLoginConfigClosure2
        )
    }

    /**
     * The cookie token, aid and mid are sent only inside the cookie-format string with _v2 keys,
     * and the sign is over an empty map. There is no context check, and when no service is built
     * nothing is sent and the callback is not called.
     */
    internal fun getUserAccountInfoByCookieToken(cookieToken:String,
    aid:String,
    mid:String,
    callback:ICommonCallback?){
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)

        service?.getUserAccountInfoByCookieToken(
            RequestUtils.createSign(
                hashMapOf<String, String>()
            ), "account_mid_v2=$mid;account_id_v2=$aid;cookie_token_v2=$cookieToken"
        )?.dispatchDefault()
            ?.progressSubscribe(
                RequestStage.VERIFY.value,
                LoginManagerGetUserAccountInfoByCookieTokenClosure(callback),
                LoginManagerGetUserAccountInfoByCookieTokenClosure2(callback)
            )
    }

    /**
     * Same shape as the cookie-token lookup, but the credentials are sent under ltmid_v2, ltuid_v2
     * and ltoken_v2 keys.
     */
    internal fun getUserAccountInfoByLToken(ltoken:String,
                                         aid:String,
                                         mid:String,
                                         callback:ICommonCallback?){
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)

        service?.getUserAccountInfoByLToken(
            RequestUtils.createSign(
                hashMapOf<String, String>()
            ), "ltmid_v2=$mid;ltuid_v2=$aid;ltoken_v2=$ltoken"
        )?.dispatchDefault()
            ?.progressSubscribe(
                RequestStage.VERIFY.value,
                LoginManagerGetUserAccountInfoByLTokenClosure(callback),
                LoginManagerGetUserAccountInfoByLTokenClosure2(callback)
            )
    }

    /**
     * Wraps the logged account's tokenStr as an STOKEN source and asks for a COOKIE_TOKEN,
     * whatever tokenType the stored account has. showLoading defaults to false, which suits a
     * background refresh; customSubscribe is used so callers can still show it.
     */
    fun getCookieTokenBySToken(callback:IRefreshTokenCallback?, showLoading:Boolean = false){
        PorteH5logUtils.report("porte", "cookie_token_refresh_V2")
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            val account = PorteAccountManager.getLoggedAccount()
            if (account == null) callback?.onFailed(-20002, "登录态失效，请重新登录")
            else {
                val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
                if (service == null) callback?.onFailed(-20018, "")
                else {
                    val params = hashMapOf(
                        "dst_token_type" to TokenType.TOKEN_TYPE_COOKIE_TOKEN.type,
                        "src_token" to TokenEntity(account.tokenStr, TokenType.TOKEN_TYPE_STOKEN.type),
                        "mid" to account.mid
                    )
                    service.exchangeToken(RequestUtils.createSign(params), RequestUtils.createBody(params)).dispatchDefault()
                        .customSubscribe(
                            RequestStage.VERIFY.value,
                            showLoading,
                            LoginManagerGetCookieTokenBySTokenClosure(callback),
                            LoginManagerGetCookieTokenBySTokenClosure2(callback)
                        )
                }
            }
        }
    }

    /**
     * The same exchange as getCookieTokenBySToken with LTOKEN as the destination. It uses
     * progressSubscribe, so there is no loading switch.
     */
    fun getLTokenBySToken(callback:IRefreshTokenCallback?){
        PorteH5logUtils.report("porte", "l_token_refresh_V2")
        if(PorteInfo.applicationContext == null) callback?.onFailed(-20001, "")
        else {
            val account = PorteAccountManager.getLoggedAccount()
            if (account == null) callback?.onFailed(-20002, "登录态失效，请重新登录")
            else {
                val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
                if (service == null) callback?.onFailed(-20018, "")
                else {
                    val params = hashMapOf(
                        "dst_token_type" to TokenType.TOKEN_TYPE_LTOKEN.type,
                        "src_token" to TokenEntity(account.tokenStr, TokenType.TOKEN_TYPE_STOKEN.type),
                        "mid" to account.mid
                    )
                    service.exchangeToken(RequestUtils.createSign(params), RequestUtils.createBody(params)).dispatchDefault()
                        .progressSubscribe(
                            RequestStage.VERIFY.value,
                            LoginManagerGetLTokenBySTokenClosure(callback),
                            LoginManagerGetLTokenBySTokenClosure2(callback)
                        )
                }
            }
        }
    }

    /**
     * The area code and mobile number are RSA-encrypted with the public key, while the captcha is
     * sent as typed.
     */
    private fun loginByMobileCaptcha(activity: Activity, areaCode: String, mobile: String, captcha: String, callback: ILoginCallback?) {
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
        if (service == null) callback?.onFailed(-20018, "")
        else {
            // The plain number, not the encrypted one, is passed to the handler and used as the
            // phoneActionTypeMap key, so the key matches whatever entry was stored under the plain
            // number.
            val mobileRSA = RSAUtils.encryptByPublicKey(mobile)
            // action_type is looked up by the plain number. A number with no entry sends a null
            // action_type.
            val params = hashMapOf(
                "area_code" to RSAUtils.encryptByPublicKey(areaCode),
                "mobile" to mobileRSA,
                "captcha" to captcha,
                "action_type" to phoneActionTypeMap[mobile]
            )

            service.loginByMobileCaptcha(
                RequestUtils.createSign(params),
                RequestUtils.createBody(params)
            ).dispatchDefault().progressSubscribe(
                RequestStage.LOGIN.value,
                LoginManagerLoginByMobileCaptchaClosure(activity, callback, mobile),
                LoginManagerLoginByMobileCaptchaClosure2(callback)
            )
        }
    }

    /**
     * aigisParam travels as its own request argument, outside the signed parameters, so the sign
     * depends only on the encrypted account and password. The plain username and password are
     * handed to the handler for later steps in the flow.
     */
    internal fun loginByPassword(
        activity: Activity,
        aigisParam: String?,
        username: String,
        password: String,
        callback: ILoginCallback?,
    ) {
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
        if (service == null) callback?.onFailed(-20018, "")
        else {
            val passwordRSA = RSAUtils.encryptByPublicKey(password)
            val params = hashMapOf(
                "account" to RSAUtils.encryptByPublicKey(username),
                "password" to passwordRSA
            )
            service.loginByPassword(aigisParam,
                RequestUtils.createSign(params),
                RequestUtils.createBody(params)
            ).dispatchDefault().progressSubscribe(
                RequestStage.LOGIN.value,
                LoginManagerLoginByPasswordClosure(activity, username, callback, password),
                LoginManagerLoginByPasswordClosure2(callback)
            )
        }
    }

    /**
     * The flash token is sent unencrypted as the only field. It uses simpleSubscribe, so no LOGIN
     * stage is started here.
     */
    internal fun loginByFlash(activity: Activity, flashToken: String?, callback: ILoginCallback?) {
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
        // Stops the network progress before failing, so a start signalled earlier in the flow (as
        // oneKeyLogin does) is not left running when no service can be built.
        if (service == null) {
            NetworkProgress.getListener()?.onNetworkStop()
                callback?.onFailed(-20018, "")
        }else {
            val params = hashMapOf(
                    "flash_token" to flashToken
            )
            service.loginByFlash(
                    RequestUtils.createSign(params),
                    RequestUtils.createBody(params)
            ).dispatchDefault().simpleSubscribe(
                    LoginManagerLoginByFlashClosure(activity, callback),
                    LoginManagerLoginByFlashClosure2(callback)
            )
        }
    }

    /**
     * Encrypts area code and mobile as in captcha login, but sends under the VERIFY stage. The
     * plain mobile and area code go to the handler, and aigisParam is sent outside the sign as in
     * password login.
     */
    internal fun sendLoginCaptcha(activity: Activity, aigisParam:String?, areaCode: String, mobile: String, callback: ISendCaptchaCallback?) {
        val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
        if (service == null) callback?.onFailed(-20018, "")
        else {
            val mobileRSA = RSAUtils.encryptByPublicKey(mobile)
            val params = hashMapOf(
                "area_code" to RSAUtils.encryptByPublicKey(areaCode),
                "mobile" to mobileRSA
            )
            service.sendLoginCaptcha(
                aigisParam,
                RequestUtils.createSign(params),
                RequestUtils.createBody(params)
            ).dispatchDefault().progressSubscribe(
                RequestStage.VERIFY.value,
                LoginManagerSendLoginCaptchaClosure(activity, mobile, callback, areaCode),
                LoginManagerSendLoginCaptchaClosure2(callback)
            )
        }
    }

    /**
     * Finishes an old-stoken login. Non-null loginType and accountType overwrite the values from
     * the entity. If real-name is required, the account becomes current without being saved and
     * the caller gets an error code and the ticket. This path has no real-name UI branch, unlike
     * afterGameTokenLogin.
     */
    internal fun afterSTokenLogin(loginType: Int?, accountType:Int?, entity: GetTokenByOldTokenEntity?, callback: ILoginCallback?){
        val account = entity?.toAccount()
        if (loginType != null){
            account?.loginType =  loginType
        }
        if (accountType != null){
            account?.accountType = accountType
        }
        // The null check on realNameInfoEntity comes before required is read, so a response with
        // no real-name info counts as not needing it.
        val needRealName = entity?.realNameInfoEntity != null && entity.realNameInfoEntity.required
        if (needRealName){
            PorteAccountManager.setCurrentAccount(account, false)
            // Action types map to codes: "add_realname" gives -20023, "update_realname" gives
            // -20024, and any other value gives -20000. The ticket is passed as the message, or an
            // empty string when absent.
            val errCode = when(entity.realNameInfoEntity.actionType){
                "add_realname" -> -20023
                "update_realname" -> -20024
                else -> -20000
            }
            // The failure callback runs before the H5 report, so the report is sent even if the
            // callback itself changes account state.
            callback?.onFailed(errCode, entity.realNameInfoEntity.actionTicket ?: "")
            PorteH5logUtils.report("login", "afterOldTokenLogin", hashMapOf("msg" to entity.realNameInfoEntity.actionType))
        }else {
            PorteAccountManager.saveAccount(account)
            callback?.onSuccess(account)
        }
    }

    /**
     * Finishes a game-token login. A response that yields no account fails with -20003 and a
     * warning. Non-null loginType, accountType and nickName override the response, since the
     * game-token request never sent them.
     */
    internal fun afterGameTokenLogin(activity: Activity?, loginType: Int?, accountType:Int?, nickName:String?, entity: GetTokenByOldTokenEntity?, callback: ILoginCallback?){
        val account = entity?.toAccount()
        if(account == null){
            PorteLogUtils.reportWarning("internal error in game_token_login, account null")
            callback?.onFailed(-20003, "")
            return
        }

        if (loginType != null){
            account.loginType =  loginType
        }
        if (accountType != null){
            account.accountType = accountType
        }
        if (nickName != null){
            account.nickName = nickName
        }
        // Comparing with true treats a missing realNameInfoEntity the same as required = false.
        if(entity.realNameInfoEntity?.required == true){
            // The account becomes current but is not saved, so the saved-account list only gains
            // it once the real-name step succeeds.
            PorteAccountManager.setCurrentAccount(account, false)
            // When the login real-name UI is disabled, the real-name ticket is returned through
            // onFailed.
            if(PorteCustomUIHelper.isLoginRealNameEnable) {
                // loginType is null because this path has no LoginType; the success closure is
                // given the callback so it can complete the login once real-name is done.
                loginRealName(activity,
                    null,
                    entity.realNameInfoEntity.actionType,
                    entity.realNameInfoEntity.actionTicket,
                    callback,
                    LoginManagerAfterGameTokenLoginClosure4(callback)
                )
            }else {
                val errCode = when(entity.realNameInfoEntity.actionType){
                    "add_realname" -> -20023
                    "update_realname" -> -20024
                    else -> -20000
                }
                callback?.onFailed(errCode, entity.realNameInfoEntity.actionTicket ?: "")
            }
            PorteH5logUtils.report("login", "afterGameTokenLogin", hashMapOf("msg" to "need realname", "action_type" to entity.realNameInfoEntity.actionType))
        }else {
            // Only this branch saves the account and calls onSuccess; the real-name branch reports
            // "need realname" and leaves completion to loginRealName or to the caller.
            PorteAccountManager.saveAccount(account)
            callback?.onSuccess(account)
        }
    }

    /**
     * Finishes a new login. PorteInfo records the original loginType, while the account and the
     * reports use the effective type. Reactivation is checked first and ends the flow. Then
     * real-name is checked, and only a clean login saves the account and sends
     * reportLoginFinish(true). A missing account fails with -20003.
     */
    fun afterLogin(activity: Activity, loginType: LoginType, entity: LoginEntity?, callback: ILoginCallback?, loginName:String? = null,
                           nickName:String? = null, isBindPhone:Boolean = false,){
        PorteInfo.setLoginType(loginType.type)
        // For example, a password login with isBindPhone true still records PWD_LOGIN in
        // PorteInfo, but the account is typed SMS_LOGIN.
        val type = if(isBindPhone) LoginType.SMS_LOGIN else loginType
        val account = entity?.toAccount()
        account?.setType(type.type, loginName);
        // An empty nickName is ignored, so the value from the response is kept.
        if(!nickName.isNullOrEmpty()){
            account?.nickName = nickName
        }
        if(account != null) {
            val reactivateInfoEntity = entity.reactivateInfoEntity
            // Reactivation takes priority: the account is neither saved nor made current here.
            // ReactivateManager gets the account fields and the full entity so it can finish the
            // login itself.
            if(reactivateInfoEntity?.required == true){
                ReactivateManager.showReactivateDialog(activity, type, ReactivateInfo(account.loginType, account.accountType, account.nickName, entity), callback)
                PorteH5logUtils.report("login", "after_login", hashMapOf("stage" to "reactivate", "login_type" to type.type))
                return
            }

            // Unlike afterSTokenLogin, this path can hand off to the real-name UI when
            // PorteCustomUIHelper.isLoginRealNameEnable is set. Otherwise it returns the code and
            // ticket through onFailed.
            val needRealName = entity.realNameInfoEntity?.required == true
            if(needRealName) {
                PorteAccountManager.setCurrentAccount(account, false);
                if(PorteCustomUIHelper.isLoginRealNameEnable) {
                    loginRealName(activity,
                        type,
                        entity.realNameInfoEntity.actionType,
                        entity.realNameInfoEntity.actionTicket,
                        callback,
                        LoginManagerAfterLoginClosure(callback)
                    )
                }else {
                    val errCode = when(entity.realNameInfoEntity.actionType){
                        "add_realname" -> -20023
                        "update_realname" -> -20024
                        else -> -20000
                    }
                    callback?.onFailed(errCode, entity.realNameInfoEntity.actionTicket ?: "")
                }
                PorteH5logUtils.report("login", "after_login", hashMapOf("stage" to entity.realNameInfoEntity.actionType, "login_type" to type.type))
            }
            else {
                // The save happens before onSuccess, so the callback already sees the account in
                // PorteAccountManager, and the finish report is sent last.
                PorteAccountManager.saveAccount(account)
                callback?.onSuccess(account)
                PorteReportUtils.reportLoginFinish(true)
            }
            return
        }else {
            PorteLogUtils.reportWarning("internal error in after_login, account null")
            callback?.onFailed(-20003, "")
            return
        }
    }

    /**
     * Returns true when the response needs a risk step, in which case the caller must stop its
     * normal handling and let the given actions finish the flow. It returns false when neither
     * flag is set. The login type is recorded first, on every path. The x-rpc-verify header value
     * is passed to RiskManager along with the response message.
     */
    fun <T> processRisk(activity: Activity,
                                       loginType: Int,
                                       loginName:String,
                                       response: Response<CommonResponse<T>>,
                                       passedAction: (LoginEntity) -> kotlin.Unit,
                                       failedAction: (code: Int, msg: String?) -> kotlin.Unit,
                                       cancelAction: ((code:Int) -> kotlin.Unit)? = null): Boolean{
        PorteInfo.setLoginType(loginType)
        val key = response.headers()["x-rpc-verify"]
        // Verification is checked before the protective ban, so a body with both flags set takes
        // the verify path only.
        if(response.body()?.isNeedRiskVerify == true) {
            PorteH5logUtils.report("login", "after_login", hashMapOf("stage" to "risk", "login_type" to loginType, "risk_type" to "verify"))
            RiskManager.loginRiskVerify(activity, response.body()?.message, key,
                LoginManagerProcessRiskClosure(passedAction, failedAction, cancelAction))

            return true
        }else if(response.body()?.isProtectiveBan == true){
            PorteH5logUtils.report("login", "after_login", hashMapOf("stage" to "risk", "login_type" to loginType, "risk_type" to "protective_ban"))
            val msg = response.body()?.message ?: ""
            // Without a dialogHandler nothing is shown and the cancel action runs with -20037, as
            // on the dialog's cancel button.
            PorteCustomUIHelper.dialogHandler?.invoke(activity, PorteCustomDialogType.PROTECT_BAN_DIALOG, "重置密码", msg, "取消", "重置密码",
                LoginManagerProcessRiskClosure2x1(cancelAction, activity, loginName, failedAction))
                ?: cancelAction?.invoke(-20037)

            return true
        }

        // A null body also ends here, since both flag checks compare against true.
        return false
    }

    /**
     * Routes a pending real-name step by actionType. "add_realname" opens the host's real-name
     * view with the ticket, "update_realname" goes to Porte.rebindRealName, and any other value
     * fails with -20003 and a warning. A null activity fails first with -20003, before actionType
     * is read.
     */
    fun loginRealName(activity: Activity?, loginType: LoginType?, actionType:String?, actionTicket:String?, loginCallback: ILoginCallback?, successAction: () -> kotlin.Unit){
        if(activity == null) {
            loginCallback?.onFailed(-20003, "")
            PorteLogUtils.reportWarning("internal error in login_real_name, activity null")
            return
        }
        when(actionType){
            "add_realname" -> {
                PorteCustomUIHelper.realNameViewHandler?.invoke(activity, loginType,
                    LoginManagerLoginRealNameClosure1x1(loginCallback, actionTicket, successAction))
            }
            "update_realname" -> {
                Porte.rebindRealName(activity, LoginManagerLoginRealNameClosure2(successAction, loginCallback), actionTicket)
            }
            else -> {
                loginCallback?.onFailed(-20003, "")
                PorteLogUtils.reportWarning("internal error in login_real_name, actionType: $actionType")
            }
        }
    }

    /**
     * Asks for a cross-login token for the destination URL. The logged account's stoken and mid go
     * in the cookie-format argument, and only dest is signed and sent in the body. Failures go to
     * a non-null callback, so no safe calls are needed.
     */
    fun createCrossToken(baseUrl:String, callback: ICrossLoginCallback){
        val loggedAccount = PorteAccountManager.getLoggedAccount()
        if(loggedAccount == null){
            // login error
            callback.onFailed(-20002, "登录态失效，请重新登录")
            return
        }else {
            val service = HttpUtils.create(LoginApiService::class.java, PorteInfo.loginBaseUrl)
            if (service == null) callback.onFailed(-20018, "")
            else {
                val params = hashMapOf(
                    "dest" to baseUrl
                )
                // The 3-second timeout is applied after dispatchDefault. A slow response then ends
                // with a timeout error delivered to the error handler rather than waiting
                // indefinitely.
                service.createCrossLoginToken(
                    RequestUtils.createSign(params),
                    "stoken=${loggedAccount.tokenStr};mid=${loggedAccount.mid}",
                    RequestUtils.createBody(params)
                ).dispatchDefault().timeout(3L, TimeUnit.SECONDS).progressSubscribe(
                    RequestStage.VERIFY.value,
                    LoginManagerCreateCrossTokenClosure(callback),
                    LoginManagerCreateCrossTokenClosure2(callback)
                )
            }
        }
    }

    /**
     * Does nothing when there is no application context, because the network and operator type are
     * read from it. Otherwise it sends an alarm with code -1, the given message, the event name
     * and both device values.
     */
    internal fun localNetworkErrorReport(event:String, errMsg:String){
        val context = PorteInfo.applicationContext?:return
        PorteH5logUtils.alarm(
            "porte",
            "local_network_error",
            -1,
            errMsg,
            hashMapOf(
                "event" to event,
                "network_type" to DeviceUtils.getNetworkType(context),
                "operate_type" to DeviceUtils.getOperatorType(context)
            )
        )
    }

    /**
     * Maps the plain phone number to the action_type sent with the captcha login; nothing in this
     * object writes to it, and loginByMobileCaptcha only reads it. Being a shared mutable map on a
     * singleton, entries persist until removed.
     */
    internal val phoneActionTypeMap = mutableMapOf<String, String?>()
}
