/*
 * Implements IPassportPlatformModuleInternal by forwarding each call, with its arguments in the
 * same order, to one of four holders. PassportPlatformHandler covers the enable state, app id, A/B
 * listener, transfer status and SDK version. Porte covers login, tokens, real-name, QR and Android
 * result callbacks, PorteAccountManager covers the stored login status and accounts, and
 * PorteTapLoginManager covers TapTap. The object keeps no state of its own, so every read reflects
 * those holders directly. Of the game lifecycle hooks only onGameInitStart forwards anything; the
 * rest log or do nothing. The nested Dispatcher answers every function name as unknown.
 */
package com.torvinor.module.passport.platform

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.landaren.platform.account.sdk.Porte
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IActionTicketCallback
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.login.tap.PorteTapLoginManager
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import org.json.JSONObject

object PassportPlatformModule : IPassportPlatformModuleInternal {

    override fun init(context: Application) {

    }

    /**
     * Reports PassportPlatformHandler.isEnable() on each call rather than a cached value, so
     * changes there are seen at once.
     */
    override fun isEnabled(): Boolean {
        return PassportPlatformHandler.isEnable()
    }

    override fun passportAppId(): String {
        return PassportPlatformHandler.passportAppId()
    }

    override fun registerABTestResponseListener(listener: IPassportABTestResponseListener) {
        PassportPlatformHandler.registerABTestResponseListener(listener)
    }

    /**
     * The transfer status is stored by PassportPlatformHandler, so getAccountsTransferStatus reads
     * back what this setter wrote only through that handler.
     */
    override fun setAccountsTransferStatus(status: Boolean) {
        PassportPlatformHandler.setAccountsTransferStatus(status)
    }

    override fun getAccountsTransferStatus(): Boolean {
        return PassportPlatformHandler.getAccountsTransferStatus()
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun onGameInitStart() {
        PassportPlatformHandler.onGameInitStart()
    }

    override fun onGameInitSuccess() {
        ComboLog.d("onGameInitSuccess")
    }

    override fun onGameReconnection() {
    }

    override fun onGameEnter(userId: String, region: String) {
        ComboLog.d("onGameEnter")
    }

    override fun onGameExit() {
    }

    /**
     * Debug logging is toggled on Porte, not on PassportPlatformHandler or ComboLog.
     */
    override fun setDebugEnable(enable: Boolean) {
        Porte.setDebugEnable(enable)
    }

    /**
     * The three login overloads are told apart by their String parameters: username and password,
     * area code with phone number and captcha, or aid alone. Each passes the nullable callback to
     * Porte unchanged.
     */
    override fun login(
        activity: Activity,
        username: String,
        password: String,
        callback: ILoginCallback?
    ) {
        Porte.login(activity, username, password, callback)
    }

    override fun login(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        phoneCaptcha: String,
        callback: ILoginCallback?
    ) {
        Porte.login(activity, areaCode, phoneNumber, phoneCaptcha, callback)
    }

    override fun login(
        activity: Activity,
        aid: String,
        callback: ILoginCallback?
    ) {
        Porte.login(activity, aid, callback)
    }

    override fun loginSendPhoneCaptcha(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        callback: ISendCaptchaCallback?
    ) {
        Porte.loginSendPhoneCaptcha(activity, areaCode, phoneNumber, callback)
    }

    /**
     * The timeout is passed to Porte unchanged, and its unit is decided there.
     */
    override fun oneKeyLoginGetPhone(callback: IOneKeyLoginGetPhoneCallback?, timeout: Int) {
        Porte.oneKeyLoginGetPhone(callback, timeout)
    }

    override fun oneKeyLogin(activity: Activity, callback: ILoginCallback?) {
        Porte.oneKeyLogin(activity, callback)
    }

    /**
     * isServer is passed through as is; deleteAccountByAid below forwards its own isServer the
     * same way.
     */
    override fun logout(callback: ILogoutCallback?, isServer: Boolean) {
        Porte.logout(callback, isServer)
    }

    /**
     * Login status and the account list live in PorteAccountManager. setLoginStatus and
     * updateAccounts write there, and the getters read back from there.
     */
    override fun getLoginStatus(): Boolean {
        return PorteAccountManager.getLoginStatus()
    }
    override fun setLoginStatus(status: Boolean) {
        PorteAccountManager.setLoginStatus(status)
    }

    override fun getCurrentAccount(): Account? {
        return PorteAccountManager.getCurrentAccount()
    }

    override fun updateToken(aid: String, token: String) {
        PorteAccountManager.updateToken(aid, token)
    }

    override fun clearCurrentAccount() {
        PorteAccountManager.clearCurrentAccount()
    }

    /**
     * The manager's method is deleteByAid; only the name differs here.
     */
    override fun deleteAccountByAid(aid: String, isServer: Boolean) {
        PorteAccountManager.deleteByAid(aid, isServer)
    }

    /**
     * includeTapTap is handed to the manager, which decides whether TapTap accounts are listed.
     */
    override fun accounts(includeTapTap: Boolean): List<Account> {
        return PorteAccountManager.accounts(includeTapTap)
    }

    override fun firstAccount(includeTapTap: Boolean): Account? {
        return PorteAccountManager.firstAccount(includeTapTap)
    }

    override fun setAccountNumberLimit(value: Int) {
        PorteAccountManager.setAccountNumberLimit(value)
    }

    /**
     * A null jsonArrayStr is passed to the manager as is; this method does not check it.
     */
    override fun updateAccounts(jsonArrayStr: String?, loginStatus: Boolean) {
        PorteAccountManager.updateAccounts(jsonArrayStr, loginStatus)
    }

    /**
     * Porte.loginCheck takes an extra Boolean that is always false from here, so callers cannot
     * set it through this method.
     */
    override fun loginCheck(activity: Activity, callback: ILoginCallback?) {
        Porte.loginCheck(activity, false, callback)
    }

    override fun refreshAccount(callback: ILoginCallback?) {
        Porte.refreshAccount(callback)
    }

    /**
     * Porte receives the arguments in this same order, with the destination type first and the
     * source token string and its type after mid.
     */
    override fun exchangeToken(
        dstTokenType: Int,
        mid: String,
        srcTokenStr: String,
        srcTokenType: Int,
        callback: IExchangeTokenCallback?
    ) {
        Porte.exchangeToken(dstTokenType, mid, srcTokenStr, srcTokenType, callback)
    }

    override fun checkRealName(activity: Activity, realNameCallback: ICheckRealNameCallback?) {
        Porte.checkRealName(activity, realNameCallback)
    }

    override fun actionTicket(actionType: String, callback: IActionTicketCallback?) {
        Porte.actionTicket(actionType, callback)
    }

    override fun loginFindPassword(activity: Activity, callback: ILoginFindPasswordCallback?) {
        Porte.loginFindPassword(activity, callback)
    }

    /**
     * The four QR methods each pass the url to Porte unchanged, and this object keeps no QR state
     * between them.
     */
    override fun isNewQRCode(url: String): Boolean {
        return Porte.isNewQRCode(url)
    }

    override fun fetchQRStatus(url: String, callback: IFetchQRStatusCallback) {
        Porte.fetchQRStatus(url, callback)
    }

    override fun confirmQRLogin(
        activity: Activity,
        url: String,
        extParam: String,
        callback: IQRLoginCallback
    ) {
        Porte.confirmQRLogin(activity, url, extParam, callback)
    }

    override fun cancelQRLogin(url: String) {
        Porte.cancelQRLogin(url)
    }

    /**
     * Returns Porte's Int result as is; its meaning is set by Porte.
     */
    override fun openMYSAuth(
        context: Context,
        authKey: String,
        packageName: String,
        appSign: String,
        bbsPackageName: String,
        bbsSupportMinVersion: String
    ): Int {
        return Porte.openMYSAuth(
            context, authKey, packageName, appSign, bbsPackageName, bbsSupportMinVersion
        )
    }

    override fun isAuthConfirmed(resultCode: String?): Boolean {
        return Porte.isAuthConfirmed(resultCode)
    }

    override fun loginByAuthTicket(
        activity: Activity,
        ticket: String?,
        nickName: String?,
        callback: ILoginCallback?
    ) {
        Porte.loginByAuthTicket(activity, ticket, nickName, callback)
    }

    /**
     * TapTap calls go to PorteTapLoginManager. taptapOnActivityResult takes the Intent, unlike
     * onActivityResult below, which goes to Porte with the request and result codes only.
     */
    override fun taptapInit() {
        PorteTapLoginManager.init()
    }

    override fun taptapVerify(activity: Activity, callback: ILoginCallback) {
        PorteTapLoginManager.verify(activity, callback)
    }

    override fun taptapOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        PorteTapLoginManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * actionTicket may be null and is passed last, after the callback, in Porte.realName's order.
     */
    override fun realName(
        name: String,
        identity: String,
        callback: ICommonCallback?,
        actionTicket: String?
    ) {
        Porte.realName(name, identity, callback, actionTicket)
    }

    override fun rebindRealName(
        activity: Activity,
        callback: ICommonCallback?,
        actionTicket: String?
    ) {
        Porte.rebindRealName(activity, callback, actionTicket)
    }

    override fun realPerson(
        activity: Activity,
        type: RealPersonType,
        callback: IPorteRealPersonCallback?
    ) {
        Porte.realPerson(activity, type, callback)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        Porte.onActivityResult(activity, requestCode, resultCode)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
        Porte.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    /**
     * The version string comes from PassportPlatformHandler, not from Porte directly.
     */
    override fun getPortePlatformVersion(): String {
        return PassportPlatformHandler.getPortePlatformVersion()
    }

    override fun openUserCenter(activity: Activity, callback: IUserCenterCallback?, comboAppId: String?) {
        Porte.openUserCenter(activity, callback, comboAppId)
    }

    override fun refreshCookieToken(callback: IRefreshTokenCallback?) {
        Porte.refreshCookieToken(callback)
    }

    override fun refreshLToken(callback: IRefreshTokenCallback?) {
        Porte.refreshLToken(callback)
    }


    /**
     * Handles string-named calls: both entry points parse params, then fall through to the else
     * branch for any function name.
     */
    object Dispatcher : IComboDispatcher {
        // No methods are handled here; every call is answered with "no such method".
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null or malformed params make parsing throw, and the catch turns that into an empty
            // JSONObject so no exception reaches the caller.
            val paramsJson = try {
                val tParams = params ?: ""
                JSONObject(tParams)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                else -> {
                    // For a negative index nothing is sent. An index of 0 or more gets
                    // INVOKE_NO_SUCH_METHOD through a DefaultInvokeCallback built for that index.
                    if (index >= 0) run {
                        val callback: IInvokeCallback = DefaultInvokeCallback(index, "")
                        callback.callback(
                            IInvokeCallback.INVOKE_NO_SUCH_METHOD,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            // Returns a JSON string with ret "-10" as a string and a message naming this
            // Dispatcher's class, whereas invoke's message names combo.
            return when (functionName) {
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
                }
            }
        }
    }
}
