/*
 * Declares the channel-side account contract. On top of the inherited account calls, it reports
 * which optional features exist, opens them, and exposes email, mobile and real-name binding
 * flows. Most has-checks pair with an open call, so callers can query availability before acting.
 * The logout and exit types tell callers how those flows will behave.
 */
package com.landaren.combo.interf

/**
 * 渠道模块
 *
 * 暴露渠道/账号能力
 */
interface IChannelModule : IAccountModuleInternal {

    /**
     * Tells the caller how a logout will be handled, including the two cases where login
     * information is absent or could not be read.
     */
    enum class LogoutType {
        //未实现此接口
        LOGOUT_TYPE_NO_IMPLEMENT,
        //实现了登出接口，不传递是否显示对话框
        LOGOUT_TYPE_NOT_DIALOG,
        //实现了登出接口，传递了是否显示对话框
        LOGOUT_TYPE_OPEN_DIALOG,
        //没有登录信息
        LOGOUT_NOT_LOGIN,
        //获取登录信息异常
        LOGOUT_OPEN_LOGIN;
    }

    /**
     * Same distinction as LogoutType, applied to exiting, with no login-related cases.
     */
    enum class ExitType {
        //未实现此接口
        EXIT_TYPE_NO_IMPLEMENT,
        //实现了退出接口，不传递是否显示对话框
        EXIT_TYPE_NOT_DIALOG,
        //实现了退出接口，传递了是否显示对话框
        EXIT_TYPE_OPEN_DIALOG;
    }

    fun hasUserCenter(): Boolean

    fun openUserCenter(callback: IAccountModule.IUserCenterCallback)

    fun closeUserCenter()

    fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback)

    fun hasCustomerService(): Boolean

    fun openCustomerService()

    fun getAccountName(): String

    fun hasForum(): Boolean

    fun openForum()

    fun isAccountRealName(): Boolean

    fun isAccountBindMobile(): Boolean

    fun verifyEmail(callback: IAccountModule.IResultCallback)

    fun openPersonalInfo()

    fun bindEmail(callback: IAccountModule.IResultCallback)

    fun bindMobile(callback: IAccountModule.IResultCallback)

    fun bindRealName(callback: IAccountModule.IResultCallback)

    /**
     * Returned as one string; its format is up to the implementation.
     */
    fun getBindState(): String

    /**
     * 透传扩展字段
     */
    fun extensionCreateOrderParams(): Map<String, Any>?

    fun hasScanLogin(): Boolean

    //获取登出类型
    fun logoutType(): LogoutType

    //获取退出类型
    fun exitType(): ExitType

    fun getAsteriskAccountName(): String

    /**
     * The parameter is nullable, so implementations must accept a missing value.
     */
    fun openScanCode(params: String?)
}
