/*
 * Sends SDK results back to callers in two ways: to listener objects kept in mutable fields, or to
 * FrameworkHandler as a named callback that carries a JSON string with ret, msg and optional data.
 * Most result methods first pass a report map to PlatformTools.kibanaReport, and getResultJson
 * also reports any payload whose ret is nonzero. The logout, switch-role and logout-notify paths
 * clear shared session state in SDKData when code is 0, so the listeners and the framework see a
 * cleared session. All callers share one instance, and each listener field must be set before its
 * result arrives, or that result is dropped without error.
 */
package com.torvinor.module.platform

import android.text.TextUtils

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule

import org.json.JSONObject

/**
 * 用于管理和回调各种SDK接口的类
 */
@Deprecated(message = "mdk中使用IInvokeCallback，只有渠道，渠道在过渡阶段可以使用该方法，已有的代码签名千万不能改动")
class CallbackManager {

    /**
     * The listeners are nullable and are only reached through safe calls, so a result that arrives
     * while its listener is unset is ignored.
     */
    var initCallback: IAccountModule.IAccountModuleInitCallback? = null

    var loginCallback: IAccountModule.ILoginCallback? = null

    var logoutCallback: IAccountModule.ILogoutCallback? = null

    var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null

    var payCallback: IAccountModule.IPayCallback? = null

    var exitCallback: IAccountModule.IExitCallback? = null


    companion object {
        /**
         * The JvmName turns the getter into instance() for Java callers, next to the explicit
         * getInstance() below.
         */
        @get:JvmName("instance")
        val instance: CallbackManager = CallbackManagerHolder.holder
        fun getInstance() = instance
    }

    private object CallbackManagerHolder {
        val holder = CallbackManager()
    }

    /**
     * Code 0 goes to onSuccess; any other code goes to onFailed, with msg wrapped in a
     * RuntimeException.
     */
    fun callInitResult(code: Int, msg: String) {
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
     * Only failures reach the listener here; for code 0 the report is sent and nothing else
     * happens.
     */
    fun callLoginResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg
            )
        )
        if (code != 0) {
            loginCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    /**
     * For a call with only code and msg, Kotlin chooses the two-parameter overload above, so this
     * one runs only when data is given. It sends the JSON to the framework instead of the
     * listener.
     */
    fun callLoginResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        FrameworkHandler.getInstance()
            .callback("login_login", getResultJson(code, msg, data))
    }

    /**
     * Same steps as the data login overload, but under a different framework callback name.
     */
    fun callLoginWithAccountResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "login_callback",
                "func_name" to "login",
                "code" to code,
                "msg" to msg,
                "data" to data
            )
        )
        FrameworkHandler.getInstance()
            .callback("login_login_with_account", getResultJson(code, msg, data))
    }

    /**
     * Unlike the login paths, no report is sent first; only the failure report inside
     * getResultJson applies.
     */
    fun callWillEnterGameResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
        FrameworkHandler.getInstance()
            .callback("login_will_enter_game", getResultJson(code, msg, data))
    }

    /**
     * Builds the same ret/msg/data shape as getResultJson but serializes it here, so a nonzero ret
     * is not reported.
     */
    fun callOtherResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        val map = HashMap<String, Any>()
        map.put("ret", code)
        map.put("msg", msg)
        data?.let {
            map["data"] = it
        }
        FrameworkHandler.getInstance()
            .callback(funcName, com.landaRen.support.utils.GsonUtils.toString(map))
    }

    /**
     * Passes a ready-made string through unchanged, with no wrapping or report.
     */
    fun callOtherResult(funcName: String, data: String) {
        FrameworkHandler.getInstance().callback(funcName, data)
    }

    /**
     * Session state is cleared before the listener is told. Code -101 and every other nonzero code
     * reach onFailed in the same way.
     */
    fun callLogoutResult(code: Int, msg: String) {
        clearUser(code)
        ComboInternal.uaInternal()?.hide()
        when (code) {
            0 -> logoutCallback?.onSuccess(msg)
            -101 -> logoutCallback?.onFailed(
                code,
                RuntimeException(msg)
            )
            else -> logoutCallback?.onFailed(
                code,
                RuntimeException(msg)
            )
        }
    }

    /**
     * On code 0, switching role clears only role-level state and leaves SDKData.userData in place.
     */
    fun callSwitchRoleResult(code: Int, msg: String) {
        clearRole(code)
        FrameworkHandler.getInstance().callback("login_switch_role", getResultJson(code, msg))
    }

    fun callLogoutWithoutConfirm(code: Int, msg: String) {
        clearUser(code)
        FrameworkHandler.getInstance()
            .callback("login_logout_without_confirm", getResultJson(code, msg))
    }

    /**
     * Hides the view for every code, but clears role state and user data only when code is 0.
     */
    private fun clearUser(code: Int) {
        ComboInternal.uaInternal()?.hide()
        //退出成功清空缓存
        if (code == 0) {
            clearRole(code)
            SDKData.instance.userData = null
        }
    }

    /**
     * Runs in this order: notice logout, anti-indulgence stop, fatigue stop, then gameData is
     * cleared.
     */
    private fun clearRole(code: Int) {
        //切换角色 / 退出成功清空缓存
        if (code == 0) {
            ComboInternal.noticeInternal()?.logout()
            stopAnti()
            FatigueRemindManager.stop()
            SDKData.instance.gameData.clear()
        }
    }

    /**
     * The anti-indulgence manager is stopped only when the current config reports overseas.
     */
    private fun stopAnti() {
        if (ConfigCenter.currentConfig().isOversea()) {
            AntiIndulgenceManagerV2.getInstance().stop()
        }
    }

    /**
     * A literal null resolves to the more specific Map-typed overload below.
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String) {
        callNotifyResult(funcName, code, msg, null)
    }

    /**
     * A logout notification with code 0 stops fatigue reminders and clears user and game data
     * before the listener is told. Unlike clearRole, it neither stops anti-indulgence nor calls
     * notice logout. The JSON is then sent for every funcName.
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Map<String, Any?>? = null) {
        if (funcName == "login_notify_logout" && code == 0) {
            FatigueRemindManager.stop()
            SDKData.instance.userData = null
            SDKData.instance.gameData.clear()
            notifyCallback?.onAccountSwitch()
        }
        FrameworkHandler.getInstance()
            .callback(funcName, getResultJson(code, msg, data))
    }

    /**
     * Same body as the Map overload; this one takes data that is not a map, such as lists or
     * objects.
     */
    fun callNotifyResult(funcName: String, code: Int, msg: String, data: Any? = null) {
        if (funcName == "login_notify_logout" && code == 0) {
            FatigueRemindManager.stop()
            SDKData.instance.userData = null
            SDKData.instance.gameData.clear()
            notifyCallback?.onAccountSwitch()
        }
        FrameworkHandler.getInstance().callback(funcName, getResultJson(code, msg, data))
    }


    /**
     * Code 0 calls onSuccess with an empty map, -108 calls onCancel, and any other code calls
     * onFailure.
     */
    fun callPayResult(code: Int, msg: String) {
        PlatformTools.kibanaReport(
            hashMapOf(
                "type" to "pay_callback",
                "func_name" to "pay",
                "code" to code,
                "msg" to msg
            )
        )
        when (code) {
            0 -> payCallback?.onSuccess(msg, "", hashMapOf())
            -108 -> payCallback?.onCancel(msg)
            else -> payCallback?.onFailure(code, RuntimeException(msg))
        }
    }

    fun callPayResult(code: Int, msg: String, data: Map<String, Any?>? = null) {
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
            // When data is null, success gets an empty map; the unchecked cast does no check at
            // runtime.
            @Suppress("UNCHECKED_CAST")
            0 -> payCallback?.onSuccess(msg, "", (data ?: hashMapOf()) as Map<String, Any>)
            -108 -> payCallback?.onCancel(msg)
            else -> payCallback?.onFailure(code, RuntimeException(msg))
        }
    }

    /**
     * Exit results send no report.
     */
    fun callExitResult(code: Int, msg: String) {
        when (code) {
            0 -> exitCallback?.onSuccess(msg)
            else -> exitCallback?.onFailed(code, RuntimeException(msg))
        }
    }

    /**
     * 放开一方参数 data: Any
     */
    fun callPriceTierResult(code: Int, msg: String, data: Any? = null) {
        // data may be any object; Gson serializes it under the "data" key.
        FrameworkHandler.getInstance()
            .callback("login_get_price_tier", getResultJson(code, msg, data))

    }

    /**
     * Example: code -1, msg "x" and data null give a JSON object with ret -1 and msg "x" and no
     * data key, and this also causes a failure report.
     */
    private fun getResultJson(
        code: Int, msg: String, data: Any? = null
    ): String {
        val map = HashMap<String, Any>()
        map["ret"] = code
        map["msg"] = msg
        data?.let {
            map["data"] = it
        }
        val resultStr = GsonUtils.toString(map)
        checkFailCallbackReport(resultStr)
        return resultStr
    }

    /**
     * Parses the serialized string again to read ret. optInt returns 0 when ret is missing, so
     * such a payload is not reported. The report holds ret as a string and the whole JSON as msg.
     */
    private fun checkFailCallbackReport(data: String) {
        if (TextUtils.isEmpty(data)) {
            return
        }
        val jsonObject = JSONObject(data)
        if (jsonObject.optInt("ret") != 0) {
            PlatformTools.kibanaReport(
                hashMapOf(
                    "ret" to jsonObject.optInt("ret").toString(),
                    "msg" to data
                )
            )
        }
    }

}
