/*
 * Wraps a platform object, loaded by class name, so that it fits the account and channel module
 * interfaces. The constructor fetches that object's singleton into channelImpl. Each override
 * first checks the shared companion field m__m with its own index (no two methods share one). If
 * that check does not redirect the call, the method either forwards to channelImpl, maps its
 * integer codes to enums, reads SDKData, or returns a fixed default. Callbacks are stored in both
 * ChannelCallBackDispatch and CallbackManager before the platform call that reports back is
 * started. init connects activity and application lifecycle events to the platform before starting
 * it.
 */
package com.landaren.combo.account

import android.app.Application
import android.text.TextUtils
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.PlatformTemp
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Observable
import java.util.Observer

/**
 * Construction throws the listed reflection exceptions if className cannot be loaded, has no
 * public getInstance taking no arguments, or that method throws. It throws ClassCastException if
 * the returned object is not a PlatformTemp.
 */
@Deprecated("逻辑迁移到CNChannelPlatform")
class ChannelProxyModule @Throws(
    ClassNotFoundException::class,
    IllegalAccessException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
) constructor(className: String) : BaseChannelAccountModule() {
    /**
     * Assigned exactly once, in init, and never null afterwards; every local code path below goes
     * through this instance.
     */
    internal var channelImpl: PlatformTemp

    init {
        val aClass = Class.forName(className)
        val method: Method = aClass.getMethod("getInstance")
        // Reflection ignores the receiver argument when getInstance is static, so passing the
        // Class object here only satisfies the invoke signature.
        channelImpl = method.invoke(aClass) as PlatformTemp
    }

    override fun logoutType(): IChannelModule.LogoutType {
        // Every method in this class starts with this guard. When m__m is non-null and isRedirect
        // returns true for the method's index, the call and its arguments go to
        // invocationDispatch, and the cast result or an early return replaces the local body.
        return if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(
                0,
                this,
                ArrayHelper.EMPTY
            ) as IChannelModule.LogoutType
        } else when (channelImpl.logoutType) {
            100 -> {
                IChannelModule.LogoutType.LOGOUT_NOT_LOGIN
            }
            101 -> {
                IChannelModule.LogoutType.LOGOUT_OPEN_LOGIN
            }
            102 -> {
                IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
            }
            103 -> {
                IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG
            }
            104 -> {
                IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            }
            else -> {
                // Unknown codes fall back to the dialog behaviour, so both 104 and an unexpected
                // value such as 999 yield LOGOUT_TYPE_OPEN_DIALOG.
                IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG
            }
        }
    }

    override fun exitType(): IChannelModule.ExitType {
        return if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(
                1,
                this,
                ArrayHelper.EMPTY
            ) as IChannelModule.ExitType
        } else when (channelImpl.exitType) {
            // Exit codes use the 200 range, separate from the 100-range logout codes above.
            200 -> {
                IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT
            }
            201 -> {
                IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG
            }
            202 -> {
                IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            }
            else -> {
                // Any code other than 200 or 201 is treated as opening a dialog.
                IChannelModule.ExitType.EXIT_TYPE_OPEN_DIALOG
            }
        }
    }

    override fun hasForum(): Boolean {
        return if (m__m != null && m__m!!.isRedirect(2)) m__m!!.invocationDispatch(
            2,
            this,
            ArrayHelper.EMPTY
        ) as Boolean else channelImpl.hasForum()
    }

    override fun openForum() {
        if (m__m != null && m__m!!.isRedirect(3)) {
            m__m!!.invocationDispatch(3, this, ArrayHelper.EMPTY)
            return
        }
        channelImpl.openForum()
    }

    override fun hasUserCenter(): Boolean {
        return if (m__m != null && m__m!!.isRedirect(4)) m__m!!.invocationDispatch(
            4,
            this,
            ArrayHelper.EMPTY
        ) as Boolean else channelImpl.hasUserCenter()
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        if (m__m != null && m__m!!.isRedirect(5)) {
            m__m!!.invocationDispatch(5, this, callback)
            return
        }
        channelImpl.openUserCenter()
    }

    override fun hasCustomerService(): Boolean {
        return if (m__m != null && m__m!!.isRedirect(7)) m__m!!.invocationDispatch(
            7,
            this,
            ArrayHelper.EMPTY
        ) as Boolean else channelImpl.hasCustomerService()
    }

    override fun openCustomerService() {
        if (m__m != null && m__m!!.isRedirect(8)) {
            m__m!!.invocationDispatch(8, this, ArrayHelper.EMPTY)
            return
        }
        channelImpl.openCustomerService()
    }

    override fun hasScanLogin(): Boolean {
        return if (m__m != null && m__m!!.isRedirect(9)) m__m!!.invocationDispatch(
            9,
            this,
            ArrayHelper.EMPTY
        ) as Boolean else if (SDKData.getInstance().initData.qrEnabled) {
            // Scan login requires qrEnabled in the init data. On channel 1 it is also refused when
            // the user data's "guest" entry is true. The return false exits the whole function,
            // not just this branch, so a guest on channel 1 gets false while every other case with
            // qrEnabled gets true.
            if (SDKInfo.getChannelId() == 1) {
                val userData = SDKData.getInstance().userData
                val guestData = userData?.getDataByKey("guest")
                if (guestData == true) {
                    return false
                }
            }
            true
        } else {
            false
        }
    }

    override fun openScanCode(params: String) {
        if (m__m != null && m__m!!.isRedirect(10)) {
            m__m!!.invocationDispatch(10, this, params)
            return
        }
        // The scan request is handled by QRManager rather than by the platform object, with params
        // passed through unchanged.
        QRManager.getInstance().open(params)
    }

    override fun extensionCreateOrderParams(): Map<String, Any> {
        // The platform's extra order fields are returned as they are; callers of
        // extensionCreateOrderParams receive the same map object.
        return if (m__m != null && m__m!!.isRedirect(18)) m__m!!.invocationDispatch(
            18,
            this,
            ArrayHelper.EMPTY
        ) as Map<String, Any> else channelImpl.createOrderSpecialInfo
    }

    override fun getAccountName(): String {
        // A null account name from the platform becomes an empty string, so callers never see
        // null.
        return if (m__m != null && m__m!!.isRedirect(19)) m__m!!.invocationDispatch(
            19,
            this,
            ArrayHelper.EMPTY
        ) as String else channelImpl.accountName ?: ""
    }

    override fun getAsteriskAccountName(): String {
        // Whether a name is a nickname depends on whether the platform supplied an account name. A
        // platform name is shortened to six characters (for example "PlayerOneX" becomes
        // "Player..."), while a fallback openId is masked in the middle instead.
        return if (m__m != null && m__m!!.isRedirect(20)) m__m!!.invocationDispatch(
            20,
            this,
            ArrayHelper.EMPTY
        ) as String else parseAsteriskName(getChannelName(), !TextUtils.isEmpty(channelImpl.accountName))
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        if (m__m != null && m__m!!.isRedirect(21)) {
            m__m!!.invocationDispatch(21, this, callback)
            return
        }
        // The same callback is stored in both holders so that notifications reach it whichever
        // dispatcher the platform reports through.
        ChannelCallBackDispatch.setNotifyCallback(callback)
        CallbackManager.getInstance().setNotifyCallback(callback)
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        if (m__m != null && m__m!!.isRedirect(23)) {
            m__m!!.invocationDispatch(23, this, callback)
            return
        }
        // Callbacks must be in place before gameInit runs, because the platform may report its
        // result during that call.
        ChannelCallBackDispatch.setInitCallback(callback)
        CallbackManager.getInstance().setInitCallback(callback)
        // Calls the overridable method on this object, so the notify callback set here replaces
        // any callback that registerNotifyCallback stored earlier.
        registerNotifyCallback(ChannelProxyModuleRealInitClosure())
        // The platform's game initialisation is invoked by method name through ClassUtils instead
        // of through a typed call on PlatformTemp.
        ClassUtils.invoke(channelImpl, "gameInit", null)
    }

    override fun cloudGameLogin(callback: IAccountModule.ILoginCallback) {
        if (m__m != null && m__m!!.isRedirect(24)) {
            m__m!!.invocationDispatch(24, this, callback)
            return
        }
        TODO("Not yet implemented")
    }


    override fun login(callback: IAccountModule.ILoginCallback) {
        if (m__m != null && m__m!!.isRedirect(25)) {
            m__m!!.invocationDispatch(25, this, callback)
            return
        }
        // The dispatcher receives the caller's callback directly, while CallbackManager receives
        // it wrapped in ChannelProxyModuleLoginClosure. Both are set before login starts so an
        // immediate result is not lost.
        ChannelCallBackDispatch.setLoginCallback(callback)
        CallbackManager.getInstance()
            .setLoginCallback(ChannelProxyModuleLoginClosure(callback))
        channelImpl.login()
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        if (m__m != null && m__m!!.isRedirect(26)) {
            m__m!!.invocationDispatch(26, this, callback)
            return
        }
        ChannelCallBackDispatch.setLogoutCallback(callback)
        // A null callback is stored as is, which replaces any logout callback registered earlier
        // in both holders.
        CallbackManager.getInstance().setLogoutCallback(callback)
        channelImpl.logout()
    }

    override fun setAccount(uid: String?, token: String?, account: String?) {
        if (m__m != null && m__m!!.isRedirect(27)) {
            m__m!!.invocationDispatch(27, this, uid, token, account)
            return
        }
    }

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        if (m__m != null && m__m!!.isRedirect(28)) {
            m__m!!.invocationDispatch(28, this, callback)
            return
        }
        // logoutType() goes through its own redirect check. Only when the result is something
        // other than LOGOUT_TYPE_OPEN_DIALOG is the platform logged out here.
        if (logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            //如果渠道没介入，直接进行logout 方法调用
            channelImpl.logout()
        }
        // Success is reported synchronously whether or not logout was called, and before any
        // logout result could arrive.
        callback.onSuccess("channel switch role success")
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        if (m__m != null && m__m!!.isRedirect(29)) {
            m__m!!.invocationDispatch(29, this, callback)
            return
        }
    }

    override fun createRole() {
        if (m__m != null && m__m!!.isRedirect(30)) {
            m__m!!.invocationDispatch(30, this, ArrayHelper.EMPTY)
            return
        }
        // The role data comes from SDKData's game data at the moment of the call, not from a copy
        // kept by this class.
        channelImpl.onCreateRole(SDKData.getInstance().gameData)
    }

    override fun levelUp() {
        if (m__m != null && m__m!!.isRedirect(31)) {
            m__m!!.invocationDispatch(31, this, ArrayHelper.EMPTY)
            return
        }
        channelImpl.onLevelUp(SDKData.getInstance().gameData)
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
        if (m__m != null && m__m!!.isRedirect(32)) {
            m__m!!.invocationDispatch(
                32,
                this,
                amount,
                gameProductId,
                productName,
                productDesc,
                expend,
                orderId,
                currency,
                foreignSerial,
                encodeOrder,
                goodsPlat,
                bizMeta,
                callback
            )
            return
        }
        // The pay callback is registered in both holders before the platform pay call, so the
        // result can be delivered even if the platform answers during pay.
        ChannelCallBackDispatch.setPayCallback(callback)
        CallbackManager.getInstance().setPayCallback(callback)
        // The arguments 0 and 12 are passed to the tracker unchanged.
        MDKTracker.tracePay(0, 12)
        // All order fields are forwarded in the same order as received, plus the current game data
        // as the last argument.
        channelImpl.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            goodsPlat,
            bizMeta,
            SDKData.getInstance().gameData
        )
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        if (m__m != null && m__m!!.isRedirect(33)) {
            m__m!!.invocationDispatch(33, this, callback)
            return
        }
        // The exit callback is set before exit so the platform's answer has somewhere to go.
        ChannelCallBackDispatch.setExitCallback(callback)
        CallbackManager.getInstance().setExitCallback(callback)
        channelImpl.exit()
    }

    /**
     * The server, role, account and passport getters below all return an empty string when the
     * call is not redirected.
     */
    override fun getServerId(): String {
        return if (m__m != null && m__m!!.isRedirect(34)) m__m!!.invocationDispatch(
            34,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun getRoleId(): String {
        return if (m__m != null && m__m!!.isRedirect(35)) m__m!!.invocationDispatch(
            35,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun getRoleLevel(): String {
        return if (m__m != null && m__m!!.isRedirect(36)) m__m!!.invocationDispatch(
            36,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun getAccountId(): String {
        return if (m__m != null && m__m!!.isRedirect(37)) m__m!!.invocationDispatch(
            37,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun getAccountType(): String {
        return if (m__m != null && m__m!!.isRedirect(38)) m__m!!.invocationDispatch(
            38,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun getPassportAppId(): String {
        return if (m__m != null && m__m!!.isRedirect(39)) m__m!!.invocationDispatch(
            39,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun getBindState(): String {
        return if (m__m != null && m__m!!.isRedirect(13)) m__m!!.invocationDispatch(
            13,
            this,
            ArrayHelper.EMPTY
        ) as String else ""
    }

    override fun isAccountBindMobile(): Boolean {
        // When not redirected, mobile binding is reported as false.
        return if (m__m != null && m__m!!.isRedirect(11)) m__m!!.invocationDispatch(
            11,
            this,
            ArrayHelper.EMPTY
        ) as Boolean else false
    }

    override fun isAccountRealName(): Boolean {
        // When not redirected, the account is reported as real-name verified, the opposite default
        // from isAccountRealName's sibling isAccountBindMobile.
        return if (m__m != null && m__m!!.isRedirect(12)) m__m!!.invocationDispatch(
            12,
            this,
            ArrayHelper.EMPTY
        ) as Boolean else true
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        if (m__m != null && m__m!!.isRedirect(14)) {
            m__m!!.invocationDispatch(14, this, callback)
            return
        }
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        if (m__m != null && m__m!!.isRedirect(15)) {
            m__m!!.invocationDispatch(15, this, callback)
            return
        }
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        if (m__m != null && m__m!!.isRedirect(16)) {
            m__m!!.invocationDispatch(16, this, callback)
            return
        }
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        if (m__m != null && m__m!!.isRedirect(17)) {
            m__m!!.invocationDispatch(17, this, callback)
            return
        }
    }

    override fun invalidLoginState() {
        if (m__m != null && m__m!!.isRedirect(22)) {
            m__m!!.invocationDispatch(22, this, ArrayHelper.EMPTY)
            return
        }
    }

    override fun closeUserCenter() {
        if (m__m != null && m__m!!.isRedirect(6)) {
            m__m!!.invocationDispatch(6, this, ArrayHelper.EMPTY)
            return
        }
    }

    override fun init(context: Application) {
        if (m__m != null && m__m!!.isRedirect(40)) {
            m__m!!.invocationDispatch(40, this, context)
            return
        }
        // Activity events are matched with equals against ActivityStatus values. Each of resume,
        // pause, stop and destroy maps to one platform callback; any other value is ignored.
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(o: Observable?, lifecycle: Any?) {
                if (lifecycle == ActivityStatus.ON_RESUME) {
                    channelImpl.onResume()
                } else if (lifecycle == ActivityStatus.ON_PAUSE) {
                    channelImpl.onPause()
                } else if (lifecycle == ActivityStatus.ON_STOP) {
                    channelImpl.onStop()
                } else if (lifecycle == ActivityStatus.ON_DESTROY) {
                    channelImpl.onDestroy()
                } else if (lifecycle == ActivityStatus.ON_ACTIVITY_RESULT) {
                    // The value is cast back to ActivityStatus to read its result data. If that
                    // data is null, no onActivityResult call is made.
                    val resultData =
                        (lifecycle as ActivityStatus).activityResultData
                    resultData?.let {
                        channelImpl.onActivityResult(
                            it.requestCode,
                            it.resultCode,
                            it.data
                        )
                    }
                }
            }
        })
        // Application background and foreground transitions are forwarded to onAppBackground and
        // onAppForward respectively.
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {
            override fun onBackground() {
                channelImpl.onAppBackground()
            }

            override fun onForeground() {
                channelImpl.onAppForward()
            }
        })
        // Both observers are registered before appOnCreate and init, so lifecycle events raised
        // while the platform starts are still forwarded.
        channelImpl.appOnCreate(context)
        channelImpl.init()
    }

    override fun setEnvironment(env: Int) {
        if (m__m != null && m__m!!.isRedirect(41)) {
            m__m!!.invocationDispatch(41, this, env)
            return
        }
        // The integer is stored as its decimal text, so 2 becomes "2".
        channelImpl.env = env.toString()
    }

    override fun setLanguage(lang: String) {
        if (m__m != null && m__m!!.isRedirect(42)) {
            m__m!!.invocationDispatch(42, this, lang)
            return
        }
    }

    override fun onGameInitStart() {
        if (m__m != null && m__m!!.isRedirect(43)) {
            m__m!!.invocationDispatch(43, this, ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameInitSuccess() {
        if (m__m != null && m__m!!.isRedirect(44)) {
            m__m!!.invocationDispatch(44, this, ArrayHelper.EMPTY)
            return
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        if (m__m != null && m__m!!.isRedirect(45)) {
            m__m!!.invocationDispatch(45, this, userId, region)
            return
        }
        // Locally, userId and region are not used; the platform receives the current game data
        // instead.
        channelImpl.onEnterGame(SDKData.getInstance().gameData)
    }

    override fun onGameExit() {
        if (m__m != null && m__m!!.isRedirect(46)) {
            m__m!!.invocationDispatch(46, this, ArrayHelper.EMPTY)
            return
        }
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        if (m__m != null && m__m!!.isRedirect(47)) {
            m__m!!.invocationDispatch(47, this, callback)
            return
        }
        // The caller's callback is wrapped in ChannelProxyModuleCheckAntiAddictionClosure before
        // being handed to getAiData, and the platform delivers its answer through that wrapper.
        channelImpl.getAiData(ChannelProxyModuleCheckAntiAddictionClosure(callback))
    }

    private fun getChannelName(): String {
        return if (m__m != null && m__m!!.isRedirect(48)) m__m!!.invocationDispatch(
            48,
            this,
            ArrayHelper.EMPTY
        ) as String else {
            // The platform account name is preferred. If it is null or empty, the user data's
            // openId is used, and an empty string is returned when the user data or the openId is
            // null.
            val channelName = channelImpl.accountName
            if (TextUtils.isEmpty(channelName)) {
                SDKData.getInstance().userData?.openId ?: ""
            } else {
                channelName ?: ""
            }
        }
    }

    /**
     * 英文名脱敏
     */
    private fun parseAsteriskName(accountName: String, isNickName: Boolean): String {
        // The redirect passes both arguments in one array, with the Boolean boxed explicitly.
        if (m__m != null && m__m!!.isRedirect(49)) return m__m!!.invocationDispatch(
            49,
            this,
            *arrayOf<Any?>(
                accountName,
                java.lang.Boolean.valueOf(isNickName)
            )
        ) as String
        // An empty name short-circuits to an empty string before either formatting rule applies.
        if (TextUtils.isEmpty(accountName)) {
            return ""
        }
        // Nicknames longer than six characters keep their first six characters and gain "...";
        // nicknames of six characters or fewer are returned unchanged.
        if (isNickName) { //姓名是昵称时超过6个字符，截取前6位
            return if (accountName.length > 6) accountName.substring(
                0,
                6
            ) + "..." else accountName
        }

        //英文用户名称，第一个字符和最后一个字符正常显示，中间*显示
        if (accountName.length <= 2) {
            // One- or two-character names have no middle to mask, so they are returned as is.
            return accountName
        }
        val firstChar = accountName.substring(0, 1)
        val lastChar = accountName.substring(accountName.length - 1)
        // The middle is everything between the first and last character; for "abcd" it is "bc".
        val middleChars = accountName.substring(1, accountName.length - 1)
        val sbMiddleChars = StringBuilder()
        // Up to four middle characters each become one asterisk, so "abcd" gives "a**d". Longer
        // middles collapse to exactly four, so "abcdefgh" gives "a****h" and the name's length is
        // hidden.
        if (middleChars.length <= 4) {
            for (i in 0 until middleChars.length) {
                sbMiddleChars.append("*")
            }
        } else {
            sbMiddleChars.append("****") //middleChars.length > 4 时，固定使用四个*
        }
        return firstChar + sbMiddleChars.toString() + lastChar
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
