package com.landaren.combo.attribution

import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.framework.DefaultInvokeCallback
import org.json.JSONObject

object AttributionModuleDispatcher : IComboDispatcher {

    override fun invoke(functionName: String, params: String?, index: Int) {
        val args = params ?: ""
        // Null params become an empty string, which fails to parse, so the catch supplies an empty
        // object and optString lookups then return empty strings.
        val json = try {
            JSONObject(args)
        } catch (e: Exception) {
            JSONObject()
        }
        when (functionName) {
            "report_event" -> AttributionModule.reportAttributionInvoke(args)
            "set_cps_info" -> AttributionModule.setCpsInfo(
                json.optString("register_cps"),
                json.optString("cps")
            )
            else -> {
                // A negative index means the caller expects no callback, so unknown names are
                // dropped silently.
                if (index >= 0) {
                    DefaultInvokeCallback(index, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }
    }

    override fun invokeReturn(functionName: String, params: String?): String {
        val args = params ?: ""
        try {
            JSONObject(args)
        } catch (e: Exception) {
            JSONObject()
        }
        // Every name gets the -10 error here, whatever the params hold.
        return """{"ret":"-10","msg":"no such method: $functionName found in ${javaClass.name}"}"""
    }
}
