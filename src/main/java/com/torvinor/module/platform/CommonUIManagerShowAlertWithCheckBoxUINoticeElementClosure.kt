/*
 * Handles the checkbox alert's notice element as one shared instance that ignores every event and
 * callback it receives.
 */
package com.torvinor.module.platform

import com.landaren.combo.interf.INormalCallback

import org.json.JSONObject

object CommonUIManagerShowAlertWithCheckBoxUINoticeElementClosure : Function2<JSONObject, INormalCallback?, Unit> {
    override fun invoke(jsonObject: JSONObject, normalCallback: INormalCallback?) {
        // the notice text reacts to nothing
    }
}
