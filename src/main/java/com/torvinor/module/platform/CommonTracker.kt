/*
 * Wraps payment trace events with event id 1009 and name payment. They are logged with the current
 * role id plus the account type and id, each of which falls back to an empty string when the
 * account module or its value is null.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker

object CommonTracker {
    open class PaymentEvent(type: Int, stage: Int) : ComboTraceEvent(
        1009,
        "payment",
        type,
        stage
    ) {
        companion object {
            const val TYPE_AID_UID_MISMATCH = 1
            const val TYPE_LOGIN_STATE_INVALID = 2
            const val STAGE_DIALOG_REVEAL = 1
            const val STAGE_CLICK_RELOGIN = 2
        }
    }

    fun tracePayment(event: PaymentEvent) {
        ComboTracker.log(
            event,
            SDKData.getInstance().gameData.roleId,
            MHYCombo.accountModule()?.getAccountType() ?: "",
            MHYCombo.accountModule()?.getAccountId() ?: ""
        )
    }
}
