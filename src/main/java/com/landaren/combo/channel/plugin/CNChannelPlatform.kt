/*
 * Adapts a channel's own SDK calls to the account-module contract. Most final overrides wrap a
 * narrow channel hook (channelRealInit, channelLogin, channelPay, channelLogout, channelExitGame
 * and others) in an anonymous callback. That callback turns the channel's integer codes, 0 for
 * success and anything else for failure, into framework callbacks, with the message wrapped in a
 * RuntimeException. init must run first: it copies the log switches and subscribes to activity and
 * application lifecycle events, which then drive the open lifecycle hooks. Many account queries
 * are fixed to empty strings or false, and the file ends with helpers that mask the displayed
 * account name.
 */
package com.landaren.combo.channel.plugin

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils

import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.account.BaseChannelAccountModule
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.account.QRManager
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule

import java.util.Observable
import java.util.Observer

import org.json.JSONObject

/**
 * 渠道sdk实现类
 */
abstract class CNChannelPlatform : BaseChannelAccountModule(), IActivityLifeCycle, IApplicationLifeCycle {

    /**
     * Final, so subclasses cannot change the QR data; the base module's value is passed through
     * unchanged.
     */
    final override fun getQrCodeRawData(): HashMap<String, Any> {
        return super.getQrCodeRawData()
    }

    final override fun getLoginData(): IAccountModule.LoginData? {
        return super.getLoginData()
    }

    /**
     * The log switches are copied once, when init runs; this code does not mirror later changes to
     * ComboLog into ChannelLog.
     */
    final override fun init(context: Application) {
        // 初始化渠道插件日志开关
        ChannelLog.allowD = ComboLog.allowD
        ChannelLog.allowV = ComboLog.allowV
        ChannelLog.allowI = ComboLog.allowI
        ChannelLog.allowW = ComboLog.allowW
        ChannelLog.allowE = ComboLog.allowE
        ChannelLog.allowWtf = ComboLog.allowWtf

        // Each listed activity status calls the matching hook on this platform. Statuses not named
        // in the when are ignored, so onStart, onCreate, onRestart and the other hooks are not
        // driven from here.
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, arg: Any?) {
                when (arg) {
                    ActivityStatus.ON_RESUME -> this@CNChannelPlatform.onResume()
                    ActivityStatus.ON_PAUSE -> this@CNChannelPlatform.onPause()
                    ActivityStatus.ON_STOP -> this@CNChannelPlatform.onStop()
                    ActivityStatus.ON_DESTROY -> this@CNChannelPlatform.onDestroy()
                    // The cast is needed because the when matched on Any?. The result payload is
                    // read from the status object itself, and an event with no payload is dropped
                    // rather than forwarded with nulls.
                    ActivityStatus.ON_ACTIVITY_RESULT -> {
                        val data = (arg as ActivityStatus).activityResultData
                        if (data != null) {
                            this@CNChannelPlatform.onActivityResult(data.requestCode, data.resultCode, data.data)
                        }
                    }
                }
            }
        })
        // Foreground and background transitions of the whole app are routed to onAppForward and
        // onAppBackground, both empty by default.
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback() {
            override fun onForeground() {
                this@CNChannelPlatform.onAppForward()
            }

            override fun onBackground() {
                this@CNChannelPlatform.onAppBackground()
            }
        })
        // onAppCreate runs after both observers are registered and before channelInit, so a
        // subclass's channelInit can rely on work done in its onAppCreate.
        onAppCreate(context)
        channelInit()
    }

    // region 初始化接口

    /**
     * 初始化回调
     */
    interface InitCallBack {
        /**
         * realInit treats code 0 as success. Any other value, negative ones included, goes to
         * onFailed with msg wrapped in a RuntimeException.
         */
        fun callInitResult(code: Int, msg: String)
    }

    interface IChannelNotifyCallBack {
        fun onChannelAutoLogout()
    }

    /**
     * 渠道sdk初始化
     */
    open fun channelInit() {

    }

    /**
     * 渠道对接sdk初始化
     */
    abstract fun channelRealInit(callback: InitCallBack)

    /**
     *  渠道sdk回掉
     */
    open fun channelNotifyCallback(callback: IChannelNotifyCallBack) {
    }

    /**
     * Returns a new empty map on each call, so no extra order parameters are added unless a
     * subclass overrides this.
     */
    override fun extensionCreateOrderParams(): Map<String, Any> {
        return HashMap()
    }

    final override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {

    }

    /**
     * 初始化
     */
    final override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        // The result is forwarded only when the channel calls callInitResult. If the channel never
        // calls back, the framework init callback is never completed.
        channelRealInit(object : InitCallBack {
            override fun callInitResult(code: Int, msg: String) {
                if (code == 0) {
                    callback.onSuccess(msg)
                } else {
                    callback.onFailed(code, RuntimeException(msg))
                }
            }
        })
        // This is registered right after channelRealInit is started, without waiting for its
        // result. Its onChannelAutoLogout does nothing, so auto-logout notices from the channel
        // are not forwarded by this code.
        channelNotifyCallback(object : IChannelNotifyCallBack {
            override fun onChannelAutoLogout() {
            }
        })
    }

    /**
     * 初始化回调
     */
    final override fun onGameInitSuccess() {

    }

    final override fun onGameInitStart() {

    }

    final override fun onGameExit() {

    }

    // endregion

    //region 登录接口

    /**
     * 登录回调
     */
    interface ILoginCallBack {
        /**
         * entity is converted with toComboLoginResponse before it reaches the framework, so
         * channels report their verify result in this shape.
         */
        fun onSuccess(message: String, entity: ChannelNetRequest.ComboLoginVerifyEntity)
        fun onFailed(code: Int, msg: String)
        fun onCancel()
    }

    /**
     * 做渠道登录实现的时候使用
     */
    abstract fun channelLogin(callback: ILoginCallBack)

    /**
     * Every outcome is logged to FrameworkTracker. Success and failure are also reported through
     * PlatformTools, with code 0 for success or the channel's code for failure, while cancel is
     * only tracked. Example: onFailed(-2, "timeout") reports code -2 and passes
     * RuntimeException("timeout") on.
     */
    final override fun login(callback: IAccountModule.ILoginCallback) {
        channelLogin(object : ILoginCallBack {
            override fun onSuccess(message: String, entity: ChannelNetRequest.ComboLoginVerifyEntity) {
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                PlatformTools.kibanaReport(hashMapOf(
                        "type" to "login_callback",
                        "func_name" to "login",
                        "code" to 0,
                        "msg" to message
                ))
                // The report is sent before the framework callback, so the record exists even if
                // the callback throws.
                callback.onSuccess(message, entity.toComboLoginResponse())
            }

            override fun onFailed(code: Int, msg: String) {
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                PlatformTools.kibanaReport(hashMapOf(
                        "type" to "login_callback",
                        "func_name" to "login",
                        "code" to code,
                        "msg" to msg
                ))
                callback.onFailed(code, RuntimeException(msg))
            }

            override fun onCancel() {
                FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_CANCEL)
                callback.onCancel()
            }

        })
    }

    /**
     * 云游戏登录
     */
    final override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {

    }

    /**
     * userId and region are dropped here; channelGameEnter receives no arguments.
     */
    final override fun onGameEnter(userId: String, region: String) {
        channelGameEnter()
    }

    /**
     * 做游戏进入游戏的点
     */
    open fun channelGameEnter() {

    }

    /**
     * 创建角色
     */
    final override fun createRole() {
        channelCreateRole()
    }

    /**
     * 创建角色渠道接口
     */
    open fun channelCreateRole() {
    }

    final override fun levelUp() {
        channelLevelUp()
    }

    /**
     * 做角色升级渠道接口
     */
    open fun channelLevelUp() {

    }

    final override fun invalidLoginState() {
    }

    // endregion

    // region 支付
    /**
     * 支付回调
     */
    interface IPayCallBack {
        fun callPayResult(code: Int, msg: String)
    }

    /**
     * 渠道支付
     */
    abstract fun channelPay(
            amount: Int?,
            gameProductId: String?,
            productName: String?,
            productDesc: String?,
            expend: String?,
            orderId: String?,
            currency: String?,
            foreignSerial: String?,
            encodeOrder: String?,
            callback: IPayCallBack)

    /**
     * goodsPlat and bizMeta are not passed to channelPay; the other nine values go through in the
     * same order.
     */
    final override fun pay(amount: Int?, gameProductId: String?, productName: String?, productDesc: String?, expend: String?, orderId: String?, currency: String?, foreignSerial: String?, encodeOrder: String?, goodsPlat: String?, bizMeta: String?, callback: IAccountModule.IPayCallback) {
        MDKTracker.tracePay(0, 12)
        channelPay(amount, gameProductId, productName, productDesc, expend, orderId, currency, foreignSerial, encodeOrder, object : IPayCallBack {
            override fun callPayResult(code: Int, msg: String) {
                when (code) {
                    // On success the orderId from the request is echoed back together with an
                    // empty extra map, whatever the channel put in msg.
                    0 -> callback.onSuccess(msg, orderId, emptyMap())
                    else -> callback.onFailure(code, RuntimeException(msg))
                }
            }
        })
    }

    // endregion

    //region 登出接口

    interface ILogoutCallBack {
        fun callLogoutResult(code: Int, msg: String)
    }

    /**
     * callback may be null, so every branch uses a safe call. Code -101 and every other nonzero
     * code both end in onFailed, with msg in a RuntimeException.
     */
    final override fun logout(callback: IAccountModule.ILogoutCallback?) {
        channelLogout(object : ILogoutCallBack {
            override fun callLogoutResult(code: Int, msg: String) {
                when (code) {
                    0 -> {
                        callback?.onSuccess(msg)
                    }
                    -101 -> {
                        callback?.onFailed(code, RuntimeException(msg))
                    }
                    else -> {
                        callback?.onFailed(code, RuntimeException(msg))
                    }
                }
            }
        })
    }

    /**
     * 渠道登出接口
     */
    open fun channelLogout(callback: ILogoutCallBack) {
        // The default reports success at once, so for channels without a logout flow, logout
        // succeeds synchronously.
        callback.callLogoutResult(0, "logout success")
    }

    /**
     * Success is reported to the caller straight away. It does not wait for channelLogout's
     * result, and it is reported even when the dialog type skips the channel logout entirely.
     */
    final override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        /**
         * 非弹框登出类型时直接调用渠道登出
         */
        when (logoutType()) {
            IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG -> {

            }
            else -> {
                channelLogout(object : ILogoutCallBack {
                    override fun callLogoutResult(code: Int, msg: String) {

                    }

                })

            }
        }
        callback.onSuccess("channel logoutWithoutConfirm success")
    }

    /**
     * 渠道登出
     */
    final override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        // Follows the same pattern as logoutWithoutConfirm: non-dialog types start a channel
        // logout whose result is ignored, and success is then reported.
        when (logoutType()) {
            IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG -> {

            }
            else -> {
                channelLogout(object : ILogoutCallBack {
                    override fun callLogoutResult(code: Int, msg: String) {

                    }
                })
            }
        }
        callback.onSuccess("channel switch role success")
    }

    // endregion

    // region 退出游戏

    interface IExitGameCallBack {
        fun callExitResult(code: Int, msg: String)
    }

    /**
     * The default exit succeeds at once with code 0, so exitGame reaches onSuccess.
     */
    open fun channelExitGame(callback: IExitGameCallBack) {
        callback.callExitResult(0, "exit success")
    }

    final override fun exitGame(callback: IAccountModule.IExitCallback) {
        channelExitGame(object : IExitGameCallBack {
            override fun callExitResult(code: Int, msg: String) {
                when (code) {
                    0 -> {
                        callback.onSuccess(msg)
                    }
                    else -> callback.onFailed(code, RuntimeException(msg))
                }
            }
        })
    }

    // endregion

    // region 扫码登录

    final override fun hasScanLogin(): Boolean {
        // Scan login requires qrEnabled from init data. For channel id 1 it is also denied when
        // user data marks the user as a guest; missing user data or a missing guest value counts
        // as not a guest. Example: qrEnabled true, channel 1 and guest true gives false, while
        // guest absent gives true.
        return if (SDKData.getInstance().initData.qrEnabled) {
            if (SDKInfo.getChannelId() == 1) {
                SDKData.getInstance().userData?.getDataByKey("guest") != true
            } else true
        } else false
    }

    final override fun openScanCode(params: String?) {
        QRManager.getInstance().open(params)
    }

    // endregion

    // region 防沉迷

    interface IAntiAddictionCallback {
        /**
         * Both methods have empty default bodies, so an implementer may override only the one it
         * needs.
         */
        fun onSuccess(json: JSONObject) {

        }

        fun onFailed(errorCode: Int, e: Exception) {

        }
    }

    open fun getChannelAddictionData(callback: IAntiAddictionCallback) {
        // The default returns an empty JSONObject as success, so checkAntiAddiction succeeds with
        // no data.
        callback.onSuccess(JSONObject())
    }

    final override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        getChannelAddictionData(object : IAntiAddictionCallback {
            override fun onSuccess(json: JSONObject) {
                callback.onSuccess(json)
            }

            override fun onFailed(errorCode: Int, e: Exception) {
                callback.onFailed(errorCode, e)
            }


        })
    }

    override fun antiAddictionIntervalTime(): Long {
        return -1
    }
    // endregion

    // region 用户中心


    /**
     * 渠道打开用户中心
     */
    interface OpenUcCallBack {
        fun onSuccess(message: String)

        fun onFailed(code: Int, message: String)
    }

    /**
     * The default ignores the callback, so openUserCenter's callback is never called unless a
     * subclass calls it.
     */
    open fun channelOpenUserCenter(callback: OpenUcCallBack? = null) {
    }

    final override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        channelOpenUserCenter(object : OpenUcCallBack {
            override fun onSuccess(message: String) {
                callback.onSuccess(message)
            }

            override fun onFailed(code: Int, message: String) {
                callback.onFailed(code, message)
            }
        })
    }

    override fun closeUserCenter() {

    }

    /**
     * Customer service, forum and user center all report as absent by default, and their matching
     * open methods do nothing.
     */
    override fun hasCustomerService(): Boolean {
        return false
    }

    override fun openCustomerService() {

    }

    override fun openForum() {
    }

    override fun hasForum(): Boolean {
        return false
    }

    override fun hasUserCenter(): Boolean {
        return false
    }

    // endregion

    // region 实名

    open fun channelExitType(): ChannelExitType {
        // These defaults feed exitType and logoutType below, which unwrap each enum to its
        // framework value.
        return ChannelExitType.EXIT_TYPE_NO_IMPLEMENT
    }

    open fun channelLogoutType(): ChannelLogoutType {
        return ChannelLogoutType.LOGOUT_TYPE_NO_IMPLEMENT
    }

    final override fun getPassportAppId(): String {
        return ""
    }

    final override fun verifyEmail(callback: IAccountModule.IResultCallback) {

    }

    final override fun isAccountBindMobile(): Boolean {
        return false
    }

    /**
     * Fixed at true, while mobile binding is fixed at false and the bind methods do nothing, so
     * the framework sees every account as already real-name verified.
     */
    final override fun isAccountRealName(): Boolean {
        return true
    }

    final override fun bindEmail(callback: IAccountModule.IResultCallback) {

    }

    final override fun bindMobile(callback: IAccountModule.IResultCallback) {

    }

    final override fun bindRealName(callback: IAccountModule.IResultCallback) {

    }

    final override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {

    }

    final override fun getBindState(): String {
        return ""
    }

    // endregion

    // region 登出类型相关

    final override fun exitType(): IChannelModule.ExitType {
        // Translates the subclass's choice into the framework enum through the constructor value,
        // so a new channel type needs its mapping added to the enum.
        return channelExitType().exitType
    }

    /**
     * The result drives logoutWithoutConfirm and switchRole, where only LOGOUT_TYPE_OPEN_DIALOG
     * skips the channel logout.
     */
    final override fun logoutType(): IChannelModule.LogoutType {
        return channelLogoutType().logoutType
    }

    // endregion

    // region 账号角色数据

    final override fun getAccountType(): String {
        return ""
    }

    /**
     * 账号名称
     */
    override fun getAccountName(): String {
        // Unlike the other account getters, this one is not final, so a channel can supply a
        // display name that getAsteriskAccountName then shortens.
        return ""
    }

    /**
     * 账号ID，空实现
     */
    final override fun getAccountId(): String {
        return ""
    }

    final override fun getServerId(): String {
        return ""
    }

    final override fun getRoleId(): String {
        return ""
    }

    final override fun getRoleLevel(): String {
        return ""
    }

    final override fun setAccount(uid: String?, token: String?, account: String?) {
    }

    // endregion

    // region extra Backs

    override fun onStart() {

    }

    override fun onCreate() {

    }

    final override fun setLanguage(lang: String) {
    }

    final override fun setEnvironment(env: Int) {
    }

    /**
     * Called by the activity observer set up in init, and only when the result event carries data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onRestart() {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onBackPressed() {

    }

    /**
     * Reached through the application observer registered in init.
     */
    override fun onAppForward() {

    }

    override fun onAppBackground() {

    }

    override fun onAppCreate(context: Application) {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    // endregion

    enum class ChannelExitType(val exitType: IChannelModule.ExitType) {
        EXIT_TYPE_NO_IMPLEMENT(IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT),
        EXIT_TYPE_NOT_DIALOG(IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG),
        EXIT_TYPE_OPEN_DIALOG(IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG)
    }

    /**
     * Has LOGOUT_NOT_LOGIN and LOGOUT_OPEN_LOGIN in addition to the three values shared with the
     * exit choices. Each entry holds the framework value that logoutType returns.
     */
    enum class ChannelLogoutType(val logoutType: IChannelModule.LogoutType) {
        LOGOUT_NOT_LOGIN(IChannelModule.LogoutType.LOGOUT_NOT_LOGIN),
        LOGOUT_OPEN_LOGIN(IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN),
        LOGOUT_TYPE_NO_IMPLEMENT(IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT),
        LOGOUT_TYPE_NOT_DIALOG(IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG),
        LOGOUT_TYPE_OPEN_DIALOG(IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG)
    }

    /**
     * Prefers the subclass's account name. It falls back to the openId from stored user data, and
     * then to an empty string when there is no user data or no openId.
     */
    private fun getChannelName(): String {
        var name = getAccountName()
        if (TextUtils.isEmpty(name)) {
            name = SDKData.getInstance().userData?.openId ?: ""
        }
        return name
    }

    /**
     * There are two masking modes. A nickname longer than 6 characters keeps its first 6 and gets
     * "..." appended. Any other name longer than 2 characters keeps its first and last characters
     * and stars the middle. Examples: "abc" becomes "a*c", "abcdef" becomes "a****f", and
     * "abcdefghij" becomes "a****j".
     */
    private fun parseAsteriskName(name: String, isNick: Boolean): String {
        var name = name
        if (TextUtils.isEmpty(name)) {
            return ""
        }
        if (isNick) {
            if (name.length <= 6) {
                return name
            }
            val newNameBuffer = StringBuilder()
            newNameBuffer.append(name.substring(0, 6))
            newNameBuffer.append("...")
            name = newNameBuffer.toString()
        } else {
            if (name.length <= 2) {
                return name
            }
            val startName = name.substring(0, 1)
            val endName = name.substring(name.length - 1)
            name = name.substring(1, name.length - 1)
            val newNameBuffer = StringBuilder()
            // A middle of up to four characters gets one star per character, so the length is
            // kept. A longer middle collapses to exactly four stars, which hides its true length.
            if (name.length <= 4) {
                for (i in 0 until name.length) {
                    newNameBuffer.append("*")
                }
            } else {
                newNameBuffer.append("****")
            }
            name = startName + newNameBuffer.toString() + endName
        }
        return name
    }

    final override fun getAsteriskAccountName(): String {
        // A name from getAccountName() sets isNick to true, so it is shortened rather than
        // starred, while a fallback openId is starred. For example, "abcdefgh" becomes
        // "abcdef...". An empty name returns "" whatever the flag is.
        var isChannelName = !TextUtils.isEmpty(getAccountName())
        // getAccountName is called here and again inside getChannelName, so it must return the
        // same value both times for the flag and the name to agree.
        return parseAsteriskName(getChannelName(), isChannelName)
    }
}
