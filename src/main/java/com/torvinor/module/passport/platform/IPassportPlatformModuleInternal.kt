package com.torvinor.module.passport.platform

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.landaren.combo.interf.IPassportPlatformModule
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IActionTicketCallback
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.ILoginCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.callback.ILogoutCallback
import com.landaren.platform.account.sdk.callback.IOneKeyLoginGetPhoneCallback
import com.landaren.platform.account.sdk.callback.IRefreshTokenCallback
import com.landaren.platform.account.sdk.callback.ISendCaptchaCallback
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback

/**
 * Internal passport operations layered on the public IPassportPlatformModule; activities and the
 * strings that Porte needs are required, callbacks may be null.
 */
internal interface IPassportPlatformModuleInternal : IPassportPlatformModule {
    /**
     * Login overloads are picked by arity: one string is an aid, two strings are username and
     * password, three are area code, phone number and captcha.
     */
    fun login(
        activity: Activity,
        aid: String,
        callback: ILoginCallback?
    )

    /**
     * Takes the captcha sent earlier by loginSendPhoneCaptcha with the same area code and phone
     * number.
     */
    fun login(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        phoneCaptcha: String,
        callback: ILoginCallback?
    )

    fun login(
        activity: Activity,
        username: String,
        password: String,
        callback: ILoginCallback?
    )

    /**
     * Sends the captcha that the phone-login overload then consumes.
     */
    fun loginSendPhoneCaptcha(
        activity: Activity,
        areaCode: String,
        phoneNumber: String,
        callback: ISendCaptchaCallback?
    )


    /**
     * Reports through the callback the result of checking the current login state.
     */
    fun loginCheck(
        activity: Activity,
        callback: ILoginCallback?
    )

    fun loginFindPassword(
        activity: Activity,
        callback: ILoginFindPasswordCallback?
    )

    /**
     * One-key login; oneKeyLoginGetPhone fetches the phone number for it, waiting 4 by default.
     */
    fun oneKeyLogin(
        activity: Activity,
        callback: ILoginCallback?
    )

    /**
     * Logs in with a ticket obtained elsewhere; nickName travels with it.
     */
    fun loginByAuthTicket(
        activity: Activity,
        ticket: String?,
        nickName: String?,
        callback: ILoginCallback?
    )

    /**
     *  切换账号功能
     */
    fun updateAccounts(jsonArrayStr: String?, loginStatus: Boolean)

    /**
     * 获取登录的tapaccount
     */
    fun taptapVerify(activity: Activity, callback: ILoginCallback)

    /**
     * taptap 初始化
     */
    fun taptapInit()

    /**
     * 一键登录时获取手机号
     */
    fun oneKeyLoginGetPhone(
        callback: IOneKeyLoginGetPhoneCallback?,
        timeout: Int = 4
    )

    /**
     * tapTap登录回调处理
     */
    fun taptapOnActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    )

    /**
     * Getter and setter pair for the account transfer flag.
     */
    fun getAccountsTransferStatus(): Boolean

    fun setAccountsTransferStatus(status: Boolean)

    /**
     * Getter and setter pair for the login flag that updateAccounts also receives.
     */
    fun getLoginStatus(): Boolean

    fun setLoginStatus(status: Boolean)

    /**
     * Returns null when no account is current.
     */
    fun getCurrentAccount(): Account?
    fun clearCurrentAccount()


    /**
     * includeTapTap decides whether TapTap accounts are counted in the list and in the
     * first-account lookup.
     */
    fun accounts(includeTapTap: Boolean): List<Account>?
    fun firstAccount(includeTapTap: Boolean): Account?
    fun deleteAccountByAid(aid: String, isServer: Boolean)
    /**
     * Caps how many accounts are kept in the account list.
     */
    fun setAccountNumberLimit(value: Int)

    /**
     * Replaces the stored token of the account matching aid.
     */
    fun updateToken(aid: String, token: String)


    /**
     * 使用cookieToken刷新account
     *
     * @param callback ILoginCallback
     */
    fun refreshAccount(callback: ILoginCallback?)

    /**
     * 刷新cookieToken
     *
     * @param callback IRefreshTokenCallback
     */
    fun refreshCookieToken(callback: IRefreshTokenCallback?)

    /**
     * 刷新lToken
     *
     * @param callback IRefreshTokenCallback
     */
    fun refreshLToken(callback: IRefreshTokenCallback?)

    /**
     * 登出
     * @param callback ILogoutCallback
     * @param isServer 已登录状态是否通知后台，默认为true
     */
    fun logout(callback: ILogoutCallback?, isServer: Boolean = true)

    /**
     * 获取actionTicket
     * @param callback IActionTicketCallback
     * @param actionType String 业务类型
     */
    fun actionTicket(
        actionType: String,
        callback: IActionTicketCallback?
    )

    /**
     * 实名认证
     *
     * @param activity Activity
     * @param realNameCallback ICheckRealNameCallback
     */
    fun checkRealName(
        activity: Activity,
        realNameCallback: ICheckRealNameCallback?
    )

    /**
     * 兑换token
     * @param dstTokenType Int
     * @param mid String
     * @param srcTokenStr String
     * @param srcTokenType Int
     * @param callback IExchangeTokenCallback
     */
    fun exchangeToken(
        dstTokenType: Int,
        mid: String,
        srcTokenStr: String,
        srcTokenType: Int,
        callback: IExchangeTokenCallback?
    )

    /**
     * 打开米游社授权
     *
     * @param context Context
     * @param authKey String
     * @param packageName String
     * @param appSign String
     * @param bbsPackageName String
     * @param bbsSupportMinVersion String
     * @return Int
     */
    fun openMYSAuth(
        context: Context,
        authKey: String,
        packageName: String,
        appSign: String,
        bbsPackageName: String,
        bbsSupportMinVersion: String
    ): Int

    /**
     * actionTicket defaults to null; it can come from actionTicket() for calls that need one.
     */
    fun realName(
        name: String,
        identity: String,
        callback: ICommonCallback?,
        actionTicket: String? = null
    )
    /**
     * 二次验证完成后回调接入方
     *
     * @param resultCode String
     * @return Boolean 验证成功则会返回true，否则返回false
     */
    fun isAuthConfirmed(resultCode: String?): Boolean

    /**
     * Same optional actionTicket as realName.
     */
    fun rebindRealName(
        activity: Activity,
        callback: ICommonCallback?,
        actionTicket: String? = null
    )


    /**
     * 是否开启debug模式
     * @param enable Boolean
     */
    fun setDebugEnable(enable: Boolean)


    /**
     * 拉起活体认证
     * @param callback IPorteRealPersonCallback?
     */
    fun realPerson(
        activity: Activity,
        type: RealPersonType,
        callback: IPorteRealPersonCallback?
    )

    /**
     * Must be forwarded from the host Activity so flows that launched another screen can finish.
     */
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int
    )

    /**
     * Must be forwarded from the host Activity so flows waiting on runtime permissions can go on.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    )

    /**
     * 打开用户中心
     * @param activity Activity
     * @param callback IUserCenterCallback
     * @param comboAppId String
     */
    fun openUserCenter(
        activity: Activity,
        callback: IUserCenterCallback?,
        comboAppId: String?
    )

    /**
     * Accepts null; receives the open or closed result of the A/B test.
     */
    fun registerABTestResponseListener(listener: IPassportABTestResponseListener)

}
