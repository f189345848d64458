package com.torvinor.framework.trace

import com.torvinor.module.platform.data.SDKData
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
        ComboTracker.log(
            event,
            SDKData.getInstance().getGameData().roleId,
            MHYCombo.accountModule()?.accountType ?: "",
            MHYCombo.accountModule()?.accountId ?: "",
            HashMap<String, Any?>(ext)
        )
    }
}
