// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its tracker of login
// steps and verification steps; each event is written to the log and kept (events()).
package com.landaRen.sdk.platform.module.trace

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object MDKInternalTracker {

    const val BFT_STEP_LOGIN_FAIL = "bft_step_login_fail"

    private val events = CopyOnWriteArrayList<String>()

    fun events(): List<String> = events

    fun track(name: String, params: Map<String, Any?>) {
        record("$name $params")
    }

    fun traceVerify(riskType: Int, action: Int, params: Map<String, Any?>) {
        record("verify type=$riskType action=$action $params")
    }

    fun traceOneKeyLogin(type: Int, params: Map<String, Any>) {
        record("onekey type=$type $params")
    }

    private fun record(event: String) {
        events.add(event)
        Log.i("MDKInternalTracker", event)
    }
}
