/*
 * Reports a notice-module event to the Kibana data reporter. Each message value is turned into a
 * string inside a JSON object under combo_param, next to the fixed module and event names.
 */
package com.torvinor.module.notice.h5log

import com.landaren.combo.trace.KibanaDataReport
import org.json.JSONObject
import java.util.HashMap

object NoticeH5Log {
    fun h5Report(eventName: String, eventMsg: Map<String, Any?>? = mutableMapOf()) {
        val json = JSONObject()
        eventMsg?.forEach {
            json.put(it.key, it.value.toString())
        }
        val map = HashMap<String, String>()
        map["module"] = "notice"
        map["event"] = eventName
        map["combo_param"] = json.toString()
        KibanaDataReport.instance.report(map)
    }
}
