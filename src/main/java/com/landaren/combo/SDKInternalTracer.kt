/*
 * Builds event maps for SDK function invocations, notifications, callbacks and return values, and
 * hands them to KibanaDataReport. Each public method first asks the director whether its own index
 * (0 to 7) is redirected; if so it dispatches and skips its local body entirely. Otherwise the
 * method calls reportInternal with an action name and extra key/value pairs. reportInternal drops
 * the event in global auto-test mode or when the function name is blacklisted. Otherwise it merges
 * the extras with account JSON, the stored role info and the SDK version. The role info is shared
 * state: setGameRoleInfo writes it and every later report reads it.
 */
package com.landaren.combo

import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

internal object SDKInternalTracer {
    // Set by the hotfix runtime to redirect calls to patched code
    @JvmField
    var m__m: RuntimeDirector? = null

    private var roleInfo: String? = null

    /**
     * Matching is exact string equality against funcName; a null funcName never matches, so such
     * events are still reported.
     */
    private val reportBlackList = listOf(
        "report_report_event",
        "download_update_progress",
        "h5log_upload",
        "login_has_scan_func"
    )

    /**
     * The stored value is added as combo_role to every later report until it is replaced; passing
     * null leaves combo_role out of later events.
     */
    fun setGameRoleInfo(roleInfo: String?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, roleInfo)
            return
        }

        this.roleInfo = roleInfo
    }

    fun reportInvoke(index: Int, funcName: String, invokeParams: String) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, index, funcName, invokeParams)
            return
        }

        reportInternal(
            actionName = "function",
            funcName = funcName,
            invokeParams = invokeParams,
            "combo_index" to index
        )
    }

    fun reportNotify(notifyParam: String) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, notifyParam)
            return
        }

        reportInternal(actionName = "notify", funcName = "notify", invokeParams = notifyParam)
    }

    fun reportCallback(index: Int, funcName: String, callback: String) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, index, funcName, callback)
            return
        }

        // Null params mean combo_param is left out, so a callback event carries only its index and
        // callback text.
        reportInternal(
            actionName = "callback",
            funcName = funcName,
            invokeParams = null,
            "combo_index" to index,
            "combo_callback" to callback
        )
    }

    fun reportInvokeReturn(funcName: String?, invokeParams: String?, result: String?) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, funcName, invokeParams, result)
            return
        }

        // Shares the "function" module with reportInvoke; the two are told apart by combo_result
        // versus combo_index.
        reportInternal(
            actionName = "function",
            funcName = funcName,
            invokeParams = invokeParams,
            "combo_result" to result
        )
    }

    private fun reportInternal(
        actionName: String,
        funcName: String?,
        invokeParams: String?,
        vararg extra: Pair<String, Any?>
    ) {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            director.invocationDispatch(6, this, actionName, funcName, invokeParams, extra)
            return
        }

        // If launchInternal() yields null, the comparison is false and reporting goes ahead.
        if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            return
        }

        if (reportBlackList.contains(funcName)) {
            return
        }

        // Extras are put last, so one with the same key as a base entry would overwrite it. For
        // example, reportInvoke(3, "login", "{}") gives module=function, event_name=login,
        // combo_param={}, sdk_version, and combo_index=3.
        val map = HashMap<String, Any?>().apply {
            put("module", actionName)

            put("event_name", funcName)
            invokeParams?.let { put("combo_param", it) }
            getAccountInfo()?.let { put("combo_account", it) }
            roleInfo?.let { put("combo_role", it) }

            put("sdk_version", SDKInfo.getComboVersion())

            for (item in extra) {
                put(item.first, item.second)
            }
        }

        KibanaDataReport.getInstance().report(map)
    }

    /**
     * Returns the login data as a JSON string, or null when there is none, in which case
     * combo_account is omitted. is_new_register is included only when isNewAccount is non-null.
     */
    private fun getAccountInfo(): String? {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, *ArrayHelper.EMPTY) as String?
        }

        val accountInfo = ComboInternal.accountChannelInternal().getLoginData()
        if (accountInfo != null) {
            val data = JSONObject()
            data.put("open_id", accountInfo.openId)
            data.put("account_type", accountInfo.accountType)
            data.put("data", accountInfo.data)
            data.put("guest", accountInfo.guest)
            accountInfo.isNewAccount?.let { data.put("is_new_register", it) }
            return data.toString()
        }
        return null
    }

    fun init() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        //do nothing
    }
}
