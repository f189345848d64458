/*
 * Logs messages to ComboLog; the i and e levels also queue a report to KibanaDataReport. Both use
 * kibanaReport, which tags a parameter map with the module name and posts the alarm three seconds
 * later on the shared main-looper Handler. The d level only logs locally. Each method first offers
 * the call to m__m and skips its own body if it is redirected.
 */
package com.landaren.combo.attribution.appsFlyer.utils

import android.os.Handler
import android.os.Looper
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.HashMap

object AppsFlyerLogUtil {

    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmField
    val handle = Handler(Looper.getMainLooper())

    fun d(message: String) {
        val m = m__m;
        if (m != null && m.isRedirect(0)) {
            m.invocationDispatch(0, this, message)
            return
        }
        ComboLog.d(message)
    }

    fun i(message: String, stage: String? = null, tkCode: Int = 0) {
        val m = m__m;
        if (m != null && m.isRedirect(1)) {
            m.invocationDispatch(1, this, message, stage, tkCode)
            return
        }
        ComboLog.i(message)
        kibanaReport(message, tkCode, stage)
    }

    fun e(message: String, stage: String? = null, error: String? = null, tkCode: Int = 0) {
        val m = m__m;
        if (m != null && m.isRedirect(2)) {
            m.invocationDispatch(2, this, message, stage, error, tkCode)
            return
        }
        ComboLog.e(message)
        kibanaReport(message, tkCode, stage, error)
    }

    private fun kibanaReport(
        message: String = "",
        tkCode: Int = 0,
        stage: String? = null,
        error: String? = null
    ) {
        val m = m__m;
        if (m != null && m.isRedirect(3)) {
            m.invocationDispatch(3, this, message, tkCode, stage, error)
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["module"] = "appsflyer_attribution"
        params["msg"] = message
        // A null error or stage is left out of the map rather than stored as an empty value.
        if (error != null) {
            params["error"] = error
        }
        if (stage != null) {
            params["stage"] = stage
        }
        // The alarm is sent 3000 ms after the call rather than synchronously, so the caller
        // returns before the report is made.
        handle.postDelayed({
            KibanaDataReport.getInstance().alarm(tkCode, message, params)
        }, 3000)
    }
}
