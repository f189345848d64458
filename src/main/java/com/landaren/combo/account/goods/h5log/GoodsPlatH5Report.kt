/*
 * Builds key/value maps describing pay-module events or alarms and hands them to KibanaDataReport.
 * payModuleKibanaReport packs its message map into a JSON string, optionally flags it as
 * pay-platform log, and attaches account and role fields read from the account channel. report
 * instead adds the login lifecycle id plus any extra fields and sends them as an alarm with a code
 * and message.
 */
package com.landaren.combo.account.goods.h5log

import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.platform.utilities.LifecycleIdHelper
import org.json.JSONObject

internal object GoodsPlatH5Report {
    const val PAY_GET_GOODS="pay_get_goods"

    fun payModuleKibanaReport(
        eventName:String,
        eventMsg:Map<String,Any?>?,
        isPayPlatForm:Boolean = false){
        val map = HashMap<String, Any?>()
        map["module"] = "pay"
        map["event_name"] = eventName
        val eventObjJson = JSONObject()
        eventMsg?.forEach {
            // Every value is stored as text; a null value becomes the string "null" through
            // Kotlin's nullable toString.
            eventObjJson.put(it.key,it.value.toString())
        }
        map["msg"] = eventObjJson.toString()
        if (isPayPlatForm) {
            map["pay_platform_log"]=true
        }
        val accountIdObj = JSONObject()
        accountIdObj.put("account_id",ComboInternal.accountChannelInternal()?.getAccountId())
        accountIdObj.put("account_type",ComboInternal.accountChannelInternal()?.getAccountType())
        accountIdObj.put("account_name",ComboInternal.accountChannelInternal()?.getAccountName())
        accountIdObj.put("role_id",ComboInternal.accountChannelInternal()?.getRoleId())
        accountIdObj.put("role_server",ComboInternal.accountChannelInternal()?.getServerId())
        map["account_info"] = accountIdObj.toString()

        KibanaDataReport.getInstance().report(map)
    }

    fun report(
        module: String,
        function: String,
        tkCode: Int = 0,
        tkMessage: String = "",
        ext: Map<String, Any>? = null) {
        val map = HashMap<String, Any?>();
        map["module"] = module
        map["function"] = function
        map["login_trace_id"] = LifecycleIdHelper.getLoginLifecycleId();
        // Extra entries are merged after the fixed keys, so an ext key named module, function or
        // login_trace_id replaces that field.
        if (ext?.isNotEmpty() == true) {
            map.putAll(ext)
        }
        KibanaDataReport.getInstance().alarm(tkCode, tkMessage, map)
    }
}
