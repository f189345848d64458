/*
 * Assembles a report record for a function event (invoke, invokeReturn or callback), skipping
 * function names on a blacklist read from config. All state lives in the companion and is shared
 * by every caller. report builds a map of function, action, optional parameters and result. It
 * adds the account and role last set through setAccount and setRole.
 */
package com.torvinor.support.base.utils

import android.text.TextUtils

@Deprecated("旧invoke/invokeReturn上报")
class ComboDataReportUtils {

    companion object {

        const val ACTION_CALLBACK = "callback"
        const val ACTION_INVOKE = "invoke"
        const val ACTION_INVOKE_RETURN = "invokeReturn"

        var blackList: List<String> = arrayListOf()

        var accountInfo: MutableMap<String, Any>? = mutableMapOf()
        var roleInfo: String? = ""

        fun setAccount(data: MutableMap<String, Any>?) {
            accountInfo = data
        }

        fun setRole(data: String?) {
            roleInfo = data
        }

        /**
         * The blacklist is replaced only when the report_black_list map holds a list under key;
         * otherwise the previous list stays.
         */
        @Suppress("UNCHECKED_CAST")
        fun setConfig(config: Map<String, Any>) {
            (config["report_black_list"] as? Map<String, Any?>)?.let { blackListConfig ->
                (blackListConfig["key"] as? List<String>)?.let {
                    blackList = it
                }
            }
        }

        fun report(action: String, funcName: String, params: String? = null, result: String? = null) {
            // A blacklisted funcName returns before any map is built.
            if (blackList.contains(funcName)) {
                return
            }
            val data = mutableMapOf<String, Any?>()
            data["function"] = funcName
            data["action"] = action
            params?.let {
                data["parameters"] = it
            }
            result?.let {
                data["result"] = it
            }
            // Account is added only when it is non-null and non-empty, and role only under the
            // same rule.
            if (accountInfo.isNullOrEmpty().not()) {
                data["account"] = accountInfo
            }
            if (TextUtils.isEmpty(roleInfo).not()) {
                data["role"] = roleInfo
            }

        }
    }
}
