/*
 * Sends push-module trace events through ComboTracker, tagged with the current account.
 */
package com.torvinor.framework.trace

import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker

/**
 * Trace events of the push module.
 */
object JPushTracker {

    /**
     * stage 2: 服务端下发的推送开关
     * stage 3: 无服务端开关，使用本地保存的开关
     */
    class JPushEvent(stage: Int) : ComboTraceEvent(1040, "jpush", -1, stage)

    @JvmStatic
    fun traceJPush(event: JPushEvent, ext: HashMap<String, Any>) {
        val account = MHYCombo.accountModule()
        /**
         * Passes the role id where FrameworkTracker passes the account id; each field is empty
         * without an account module, and ext is copied into a new map.
         */
        ComboTracker.log(
            event,
            account?.getRoleId() ?: "",
            account?.getAccountType() ?: "",
            account?.getAccountId() ?: "",
            HashMap<String, Any?>(ext)
        )
    }
}
