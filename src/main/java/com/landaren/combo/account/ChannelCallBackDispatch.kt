/*
 * Passes channel results for init, login, logout, account notifications, pay and exit to callbacks
 * that the caller stores in the object's six properties. Init, login and pay results are also sent
 * through PlatformTools.kibanaReport before dispatch. Every property accessor and function first
 * checks m__m: if it is set and isRedirect returns true for that member's index (0 to 20),
 * invocationDispatch handles the call and the local body is skipped. Callbacks must be assigned
 * before the matching call*Result runs, because each one is invoked with a safe call and a null
 * callback silently drops the result. Logout and the logout notification also clear user and game
 * data held in SDKData.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Being deprecated, each use gives Kotlin callers a warning, but the object still works as below.
 */
@Deprecated("方案废弃，不再使用")
object ChannelCallBackDispatch {

    // Hotfix redirect; when set, calls may be dispatched through it
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Each property's getter uses an even index and its setter the next odd one: this one uses 0
     * and 1, loginCallback 2 and 3, up to notifyCallback at 10 and 11. A redirected setter leaves
     * the backing field unchanged.
     */
    var initCallback: IAccountModule.IAccountModuleInitCallback? = null
        get() {
            m__m?.let { runtimeDirector ->
                val arguments =
                    ArrayHelper.EMPTY
                return (if (runtimeDirector.isRedirect(0)) runtimeDirector.invocationDispatch(
                    0,
                    this,
                    *arguments
                ) else field) as IAccountModule.IAccountModuleInitCallback?
            }
            return field
        }

        set(value) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect(1)) {
                    runtimeDirector.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }


    var loginCallback: IAccountModule.ILoginCallback? = null
        get() {
            m__m?.let { runtimeDirector ->
                val arguments =
                    ArrayHelper.EMPTY
                return (if (runtimeDirector.isRedirect(2)) runtimeDirector.invocationDispatch(
                    2,
                    this,
                    *arguments
                ) else field) as IAccountModule.ILoginCallback?
            }
            return field
        }

        set(value) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect(3)) {
                    runtimeDirector.invocationDispatch(3, this, value)
                    return
                }
            }
            field = value
        }

    var logoutCallback: IAccountModule.ILogoutCallback? = null
        get() {
            m__m?.let { runtimeDirector ->
                val arguments =
                    ArrayHelper.EMPTY
                return (if (runtimeDirector.isRedirect(4)) runtimeDirector.invocationDispatch(
                    4,
                    this,
                    *arguments
                ) else field) as IAccountModule.ILogoutCallback?
            }
            return field
        }

        set(value) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect(5)) {
                    runtimeDirector.invocationDispatch(5, this, value)
                    return
                }
            }
            field = value
        }

    var exitCallback: IAccountModule.IExitCallback? = null
        get() {
            m__m?.let { runtimeDirector ->
                val arguments =
                    ArrayHelper.EMPTY
                return (if (runtimeDirector.isRedirect(6)) runtimeDirector.invocationDispatch(
                    6,
                    this,
                    *arguments
                ) else field) as IAccountModule.IExitCallback?
            }
            return field
        }

        set(value) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect(7)) {
                    runtimeDirector.invocationDispatch(7, this, value)
                    return
                }
            }
            field = value
        }

    var payCallback: IAccountModule.IPayCallback? = null
        get() {
            m__m?.let { runtimeDirector ->
                val arguments =
                    ArrayHelper.EMPTY
                return (if (runtimeDirector.isRedirect(8)) runtimeDirector.invocationDispatch(
                    8,
                    this,
                    *arguments
                ) else field) as IAccountModule.IPayCallback?
            }
            return field
        }

        set(value) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect(9)) {
                    runtimeDirector.invocationDispatch(9, this, value)
                    return
                }
            }
            field = value
        }

    var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null
        get() {
            m__m?.let { runtimeDirector ->
                val arguments =
                    ArrayHelper.EMPTY
                return (if (runtimeDirector.isRedirect(10)) runtimeDirector.invocationDispatch(
                    10,
                    this,
                    *arguments
                ) else field) as IAccountModule.IMiHoYoSDKNotifyCallback?
            }
            return field
        }

        set(value) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect(11)) {
                    runtimeDirector.invocationDispatch(11, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * Reports the raw code and message first. Only code 0 counts as success; any other value,
     * negative or positive, reaches onFailed with the message wrapped in a RuntimeException.
     */
    fun callInitResult(code: Int, msg: String) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(12)) {
                runtimeDirector.invocationDispatch(12, this, code, msg)
                return
            }
        }
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "init_callback",
                "func_name" to "init",
                "code" to code,
                "msg" to msg
            )
        )
        if (code == 0) {
            initCallback?.onSuccess(msg)
        } else {
            initCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    /**
     * The report is sent before the code check, so every login result is logged, including 0.
     */
    fun callLoginResult(code: Int, msg: String) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(13)) {
                runtimeDirector.invocationDispatch(13, this, code, msg)
                return
            }
        }
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg
            )
        )
        // Code 0 carries no login entity here, so it reaches no callback, as in
        // CallbackManager.callLoginResult; failures go to loginCallback.
        if (code != 0) {
            loginCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    /**
     * Clears user state before notifying, so for code 0 SDKData.instance.userData is already null
     * when logoutCallback.onSuccess runs.
     */
    fun callLogoutResult(code: Int, msg: String) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(14)) {
                runtimeDirector.invocationDispatch(14, this, code, msg)
                return
            }
        }
        clearUser(code)
        ComboInternal.uaInternal()?.hide()
        // Only 0 is success; -101 and every other code, for example 5, reach onFailed with the
        // same arguments.
        when (code) {
            0 -> logoutCallback?.onSuccess(msg)

            -101 -> logoutCallback?.onFailed(code,RuntimeException(msg))

            else -> logoutCallback?.onFailed(code,RuntimeException(msg))
        }
    }


    /**
     * For code 0, clearRole runs before the stored user is set to null; for any other code only
     * the hide runs.
     */
    private fun clearUser(code: Int) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(15)) {
                runtimeDirector.invocationDispatch(15, this, code)
                return
            }
        }
        ComboInternal.uaInternal()?.hide()
        if (code == 0) {
            clearRole(code)
            SDKData.instance.userData = null
        }
    }

    /**
     * Repeats the caller's code check. For code 0 it logs out the notice module, stops the fatigue
     * reminder and empties gameData. callNotifyResult does the last two steps but not the notice
     * logout.
     */
    private fun clearRole(code: Int) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(16)) {
                runtimeDirector.invocationDispatch(16, this, code)
                return
            }
        }
        if (code == 0) {
            ComboInternal.noticeInternal()?.logout()
            FatigueRemindManager.stop()
            SDKData.instance.gameData.clear()
        }
    }

    /**
     * Acts only on the exact funcName "login_notify_logout" with code 0; any other name or code is
     * ignored without a report. User and game data are cleared before onAccountSwitch fires, so
     * the callback sees an empty session.
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(17)) {
                runtimeDirector.invocationDispatch(17, this, funcName, code, msg)
                return
            }
        }
        if (funcName == "login_notify_logout" && code == 0) {
            FatigueRemindManager.stop()
            SDKData.instance.userData = null
            SDKData.instance.gameData.clear()
            notifyCallback?.onAccountSwitch()
        }
    }

    /**
     * A two-argument call resolves to this overload, because Kotlin prefers a candidate that needs
     * no default values. Success always passes an empty string and an empty map as the extra
     * arguments. IAccountModule.PAY_CANCEL goes to onCancel, and every other non-zero code goes to
     * onFailure.
     */
    fun callPayResult(code: Int, msg: String) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(18)) {
                runtimeDirector.invocationDispatch(18, this, code, msg)
                return
            }
        }
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg
            )
        )
        when (code) {
            0 -> payCallback?.onSuccess(msg, "", hashMapOf<String, Any>())
            IAccountModule.PAY_CANCEL -> payCallback?.onCancel(msg)
            else -> payCallback?.onFailure(code, RuntimeException(msg))
        }
    }

    /**
     * Reached only when data is passed explicitly. It routes codes like the overload above, but it
     * also reports data and forwards it on success. A null data becomes an empty map for
     * onSuccess, while the report carries null.
     */
    fun callPayResult(code: Int, msg: String, data: Map<String, Any>? = null) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(19)) {
                runtimeDirector.invocationDispatch(19, this, code, msg, data)
                return
            }
        }
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        when (code) {
            0 -> payCallback?.onSuccess(msg, "", data ?: hashMapOf<String, Any>())
            IAccountModule.PAY_CANCEL -> payCallback?.onCancel(msg)
            else -> payCallback?.onFailure(code, RuntimeException(msg))
        }
    }


    /**
     * Unlike init, login and pay, exit results are not reported; code 0 goes to onSuccess and any
     * other code goes to onFailed.
     */
    fun callExitResult(code: Int, msg: String) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect(20)) {
                runtimeDirector.invocationDispatch(20, this, code, msg)
                return
            }
        }
        if (code == 0) {
            exitCallback?.onSuccess(msg)
        } else {
            exitCallback?.onFailed(code,RuntimeException(msg))
        }
    }

}
