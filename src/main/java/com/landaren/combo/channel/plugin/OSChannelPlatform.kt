/*
 * Adapts the account module's calls (init, login, pay, logout, exit, role events) to overridable
 * channel hooks whose default bodies do nothing. Most public entry points wrap the caller's
 * callback in a channel callback that forwards each result, sometimes logging a tracker event
 * first. Role events and payment read server and role data from the shared SDKData game data at
 * call time, not from the caller. The init block subscribes to LifecycleManager so that activity
 * start and destroy reach onAppForward and onDestroy. Two enums report logout and exit styles, and
 * the logout style decides whether logoutWithoutConfirm and switchRole call the channel logout.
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
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.account.QRManager
import com.landaren.combo.account.os.BaseOSAccountModule
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule

import java.util.Observer

abstract class OSChannelPlatform : BaseOSAccountModule(), IActivityLifeCycle, IApplicationLifeCycle {

    /**
     * Each constant wraps the IChannelModule.LogoutType of the same name, so logoutType() can
     * unwrap whatever a subclass returns from channelLogoutType().
     */
    enum class ChannelLogoutType(val logoutType: IChannelModule.LogoutType) {
        LOGOUT_NOT_LOGIN(IChannelModule.LogoutType.LOGOUT_NOT_LOGIN),
        LOGOUT_OPEN_LOGIN(IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN),
        LOGOUT_TYPE_NO_IMPLEMENT(IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT),
        LOGOUT_TYPE_NOT_DIALOG(IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG),
        LOGOUT_TYPE_OPEN_DIALOG(IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG);

    }

    /**
     * Mirrors ChannelLogoutType for exit styles; exitType() unwraps the value returned by
     * channelExitType().
     */
    enum class ChannelExitType(val exitType: IChannelModule.ExitType) {
        EXIT_TYPE_NO_IMPLEMENT(IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT),
        EXIT_TYPE_NOT_DIALOG(IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG),
        EXIT_TYPE_OPEN_DIALOG(IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG),
    }

    /**
     * Registers one observer per instance while the base constructor runs. Only ON_START and
     * ON_DESTROY are acted on, and any other status passed to the observer is ignored.
     */
    init {
        // Forward activity start / destroy events to the channel
        LifecycleManager.registerActivityObserver(Observer { _, arg ->
            if (arg == ActivityStatus.ON_START) {
                onAppForward()
            } else if (arg == ActivityStatus.ON_DESTROY) {
                onDestroy()
            }
        })
    }

    override fun onAppCreate(context: Application) {
    }

    /**
     * Final, so no subclass can skip copying the six ComboLog level flags onto ChannelLog. The
     * copy happens before super.init, so channel logging follows the framework's levels from the
     * start of initialisation.
     */
    final override fun init(context: Application) {
        ChannelLog.allowD = ComboLog.allowD
        ChannelLog.allowV = ComboLog.allowV
        ChannelLog.allowI = ComboLog.allowI
        ChannelLog.allowW = ComboLog.allowW
        ChannelLog.allowE = ComboLog.allowE
        ChannelLog.allowWtf = ComboLog.allowWtf
        super.init(context)
    }

    /**
     * gameInitStart runs before the channel starts its own init. The caller's callback goes to
     * channelRealInit wrapped in OSChannelPlatformRealInitClosure, and a second closure is then
     * registered through channelNotifyCallback.
     */
    fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        ComboLoginManager.gameInitStart()
        channelRealInit(OSChannelPlatformRealInitClosure(callback))
        channelNotifyCallback(OSChannelPlatformRealInitClosure2())
    }

    fun onGameInitStart() {
    }

    fun onGameInitSuccess() {
    }

    /**
     * Default hook with an empty body; subclasses override it for channel setup.
     */
    open fun channelInit() {}

    /**
     * With this default body the init callback is never invoked, so a channel must override it to
     * report an init result.
     */
    open fun channelRealInit(callback: InitCallBack) {
    }

    open fun channelLogin(callback: LoginCallBack) {
    }

    /**
     * Success and failure each log a FrameworkTracker event before being forwarded. Cancel is
     * forwarded without a tracker event.
     */
    fun login(callback: IAccountModule.ILoginCallback) {
        channelLogin(object : LoginCallBack {
            override fun onSuccess(message: String, entity: IAccountModule.ComboLoginResponseEntity) {
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_SUCCESS)
                callback.onSuccess(message, entity)
            }

            override fun onFailed(code: Int, e: Exception) {
                FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN_FAILED)
                callback.onFailed(code, e)
            }

            override fun onCancel() {
                callback.onCancel()
            }
        })
    }

    fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
    }

    open fun channelNotifyCallback(callback: ChannelNotifyCallBack) {
    }

    fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
    }

    fun invalidLoginState() {

    }

    /**
     * Channel hook for a role entering the game; it receives the values gathered by the
     * two-argument overload.
     */
    open fun onGameEnter(
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        extData: HashMap<String, String>
    ) {
    }

    /**
     * The six forwarded values are read from SDKData game data at the moment of the call, so they
     * reflect whatever was stored there last.
     */
    fun onGameEnter(userId: String, region: String) {
        onGameEnter(
            SDKData.getInstance().gameData.serverId,
            SDKData.getInstance().gameData.serverName,
            SDKData.getInstance().gameData.roleId,
            SDKData.getInstance().gameData.roleName,
            SDKData.getInstance().gameData.roleLevel,
            SDKData.getInstance().gameData.extData
        )
    }

    open fun createRole(
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        extData: HashMap<String, String>
    ) {
    }

    /**
     * Same pattern as onGameEnter: the role-creation hook is fed from the current SDKData game
     * data.
     */
    fun createRole() {
        createRole(
            SDKData.getInstance().gameData.serverId,
            SDKData.getInstance().gameData.serverName,
            SDKData.getInstance().gameData.roleId,
            SDKData.getInstance().gameData.roleName,
            SDKData.getInstance().gameData.roleLevel,
            SDKData.getInstance().gameData.extData
        )
    }

    open fun levelUp(
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        extData: HashMap<String, String>
    ) {
    }

    /**
     * Feeds the level-up hook from the current SDKData game data, so the level must be stored
     * there before this is called.
     */
    fun levelUp() {
        levelUp(
            SDKData.getInstance().gameData.serverId,
            SDKData.getInstance().gameData.serverName,
            SDKData.getInstance().gameData.roleId,
            SDKData.getInstance().gameData.roleName,
            SDKData.getInstance().gameData.roleLevel,
            SDKData.getInstance().gameData.extData
        )
    }

    /**
     * Receives the caller's order fields unchanged, followed by role data taken from SDKData. The
     * PayCallBack it gets forwards every outcome to the original pay callback.
     */
    open fun channelPay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        roleLevel: String,
        extData: HashMap<String, String>,
        callback: PayCallBack
    ) {
    }

    /**
     * Records a pay trace, then passes the nine order fields to channelPay together with the
     * current game data.
     */
    fun pay(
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

        MDKTracker.tracePay(0, 12)
        channelPay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            SDKData.getInstance().gameData.serverId,
            SDKData.getInstance().gameData.serverName,
            SDKData.getInstance().gameData.roleId,
            SDKData.getInstance().gameData.roleName,
            SDKData.getInstance().gameData.roleLevel,
            SDKData.getInstance().gameData.extData,
            object : PayCallBack {
                // Each of the four outcomes maps one-to-one onto the caller's IPayCallback method
                // with the same arguments.
                override fun onSuccess(message: String, orderId: String?, updateUserData: Map<String, Any>) {
                    callback.onSuccess(message, orderId, updateUserData)
                }

                override fun onFailure(code: Int, e: Exception) {
                    callback.onFailure(code, e)
                }

                override fun onCancel(message: String?) {
                    callback.onCancel(message)
                }

                override fun onUnknown(message: String?) {
                    callback.onUnknown(message)
                }
            })
    }

    open fun channelLogout(callback: LogoutCallBack) {
    }

    /**
     * The caller's callback may be null. Every forward uses a safe call, so a null callback
     * silently drops the channel's logout result.
     */
    fun logout(callback: IAccountModule.ILogoutCallback?) {
        channelLogout(object : LogoutCallBack {
            override fun onSuccess(message: String) {
                callback?.onSuccess(message)
            }

            override fun onCancel() {
                callback?.onCancel()
            }

            override fun onFailed(code: Int, e: Exception) {
                callback?.onFailed(code, e)
            }
        })
    }

    open fun channelExitGame(callback: ExitGameCallBack) {
    }

    /**
     * Forwards channel exit success and failure directly to the caller's callback.
     */
    fun exitGame(callback: IAccountModule.IExitCallback) {
        channelExitGame(object : ExitGameCallBack {
            override fun onFailed(code: Int, e: Exception) {
                callback.onFailed(code, e)
            }

            override fun onSuccess(message: String) {
                callback.onSuccess(message)
            }
        })
    }

    fun onGameExit() {

    }

    /**
     * The default reports no logout implementation; subclasses override it to declare their logout
     * style.
     */
    open fun channelLogoutType(): ChannelLogoutType {
        return ChannelLogoutType.LOGOUT_TYPE_NO_IMPLEMENT
    }

    open fun channelExitType(): ChannelExitType {
        return ChannelExitType.EXIT_TYPE_NO_IMPLEMENT
    }

    /**
     * The channel logout runs only when the style is anything other than LOGOUT_TYPE_OPEN_DIALOG,
     * and its result is ignored. For example, a channel returning LOGOUT_TYPE_NOT_DIALOG is logged
     * out without feedback, while one returning LOGOUT_TYPE_OPEN_DIALOG is not called at all.
     */
    fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        if (logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            channelLogout(object : LogoutCallBack {
                override fun onSuccess(message: String) {

                }

                override fun onCancel() {

                }

                override fun onFailed(code: Int, e: Exception) {

                }

            })
        }
        // Reached for every logout style and without waiting for the channel, so the caller always
        // sees success.
        callback.onSuccess("channel logoutWithoutConfirm success")
    }

    /**
     * Uses the same style check as logoutWithoutConfirm but passes
     * OSChannelPlatformSwitchRoleClosure to channelLogout. The caller gets success immediately
     * either way.
     */
    fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        if (logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            channelLogout(OSChannelPlatformSwitchRoleClosure())
        }
        callback.onSuccess("channel switch role success")
    }

    open fun openForum() {

    }

    open fun hasForum(): Boolean {
        return false
    }

    open fun openCustomerService() {

    }

    open fun hasCustomerService(): Boolean {
        return false
    }

    fun getPassportAppId(): String {
        return ""
    }

    fun getAccountId(): String {
        return ""
    }

    fun getBindState(): String {
        return ""
    }

    fun getAccountType(): String {
        return ""
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    fun setEnvironment(env: Int) {

    }

    override fun onAppForward() {

    }

    override fun onAppBackground() {

    }

    open fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {

    }

    open fun closeUserCenter() {

    }

    open fun hasUserCenter(): Boolean {
        return false
    }

    /**
     * Builds a new empty map on each call, so entries that callers add are never shared between
     * orders.
     */
    open fun extensionCreateOrderParams(): MutableMap<String, Any> {
        return HashMap()
    }

    fun bindMobile(callback: IAccountModule.IResultCallback) {

    }

    fun verifyEmail(callback: IAccountModule.IResultCallback) {

    }

    fun bindEmail(callback: IAccountModule.IResultCallback) {

    }

    fun bindRealName(callback: IAccountModule.IResultCallback) {

    }

    fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {

    }

    fun getRoleId(): String {
        return ""
    }

    fun getServerId(): String {
        return ""
    }

    fun getRoleLevel(): String {
        return ""
    }

    /**
     * Returns an empty string, which getChannelName treats as having no account name.
     */
    fun getAccountName(): String {
        return ""
    }

    // Falls back to the user's open id when there is no account name
    private fun getChannelName(): String {
        val accountName = getAccountName()
        if (TextUtils.isEmpty(accountName)) {
            // A null userData or a null openId yields an empty string rather than null.
            return SDKData.getInstance().userData?.openId ?: ""
        }
        return accountName ?: ""
    }

    fun getAsteriskAccountName(): String {
        // Only a name from getAccountName() counts as a nick name; a fallback open id is starred.
        return parseAsteriskName(getChannelName(), !TextUtils.isEmpty(getAccountName()))
    }

    /**
     * Nick names keep up to six characters, and longer ones become their first six plus "...", so
     * "PlayerOne" becomes "Player...". Other names keep their first and last character and mask
     * the middle.
     */
    private fun parseAsteriskName(name: String, isNickName: Boolean): String {
        if (TextUtils.isEmpty(name)) {
            return ""
        }
        if (isNickName) {
            return if (name.length <= 6) {
                name
            } else {
                "${name.substring(0, 6)}..."
            }
        } else {
            // With two characters or fewer there is no middle to hide, so the name is returned as
            // is.
            if (name.length <= 2) {
                return name
            }
            val first = name.substring(0, 1)
            val end = name.substring(name.length - 1)
            val body = name.substring(1, name.length - 1)
            val stringBuilder = StringBuilder()
            // One star per hidden character, capped at four, so "abc" gives "a*c" and both
            // "abcdef" and "abcdefgh" give a six-character result ("a****f" and "a****h").
            if (body.length <= 4) {
                for (i in 0 until body.length) {
                    stringBuilder.append("*")
                }
            } else {
                stringBuilder.append("****")
            }
            return "$first${stringBuilder}$end"
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    fun setAccount(uid: String?, token: String?, account: String?) {

    }

    fun isAccountRealName(): Boolean {
        return true
    }

    fun isAccountBindMobile(): Boolean {
        return false
    }

    /**
     * Unwraps the subclass's ChannelLogoutType. logoutWithoutConfirm and switchRole both branch on
     * this value.
     */
    fun logoutType(): IChannelModule.LogoutType {
        return channelLogoutType().logoutType
    }

    fun exitType(): IChannelModule.ExitType {
        return channelExitType().exitType
    }

    // Scan login needs QR enabled and is unavailable to guests on channel 1
    fun hasScanLogin(): Boolean {
        // The guest check compares against true, so a null userData or a missing flag does not
        // block scanning. For example, with qrEnabled, channel 1 and guest true the result is
        // false, while channel 2 gives true.
        return SDKData.getInstance().initData.qrEnabled &&
            !(SDKInfo.channelId == 1 && SDKData.getInstance().userData?.getDataByKey("guest") == true)
    }

    /**
     * Passes the params string unchanged to the QRManager singleton.
     */
    fun openScanCode(params: String) {
        QRManager.getInstance().open(params)
    }

    fun setLanguage(lang: String) {

    }

    /**
     * Each callback interface extends the matching IAccountModule callback without adding members,
     * so channel code implements exactly the methods that module callers expect.
     */
    interface ChannelNotifyCallBack : IAccountModule.IMiHoYoSDKNotifyCallback

    interface InitCallBack : IAccountModule.IAccountModuleInitCallback

    interface ExitGameCallBack : IAccountModule.IExitCallback

    interface LoginCallBack : IAccountModule.ILoginCallback

    interface LogoutCallBack : IAccountModule.ILogoutCallback

    interface PayCallBack : IAccountModule.IPayCallback

    override fun onBackPressed() {

    }

    /**
     * Final, so login data always comes from the base account module and channels cannot replace
     * it.
     */
    final override fun getLoginData(): IAccountModule.LoginData? {
        return super.getLoginData()
    }

    override fun onResume() {

    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    /**
     * Also reached from the lifecycle observer on every ON_DESTROY, so an override here runs on
     * each activity destroy.
     */
    override fun onDestroy() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ) {
    }

    override fun onCreate() {
    }

    override fun onRestart() {
    }

    override fun onStart() {
    }
}
