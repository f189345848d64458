/*
 * Listener for aerial SDK events: init success or failure closes the ATTR_INIT performance action,
 * and the first-time init triggers an internal active report before the event is logged, tagged as
 * an aerial event.
 */
package com.landaren.combo.attribution

import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.KibanaDataReport

class AttributionModuleRealInitConfigClosure: IAerialEventListener {
    /**
    性能监控中需要记录的事件：
    ATTR_INIT：初始化失败时以“FAILURE”结束，成功时使用默认状态结束。
    首次初始化（SDK_INIT_FIRST_TIME）时上报激活事件，所有事件都会上报到 Kibana。
     */
    override fun onReceiveEvent(event: AerialEvent, msg: String) {
        when (event) {
            AerialEvent.SDK_INIT_SUCCESS -> {
                ComboInternal.performanceModule()?.onActionEnd("ATTR_INIT")
            }
            AerialEvent.SDK_INIT_FAILED -> {
                ComboInternal.performanceModule()?.onActionEnd("ATTR_INIT", "FAILURE")
            }
            AerialEvent.SDK_INIT_FIRST_TIME -> {
                AttributionModule.reportAttributionInner(InternalReportEvent.EVENT_ACTIVE.eventName)
            }
            else -> {}
        }
        // This runs after the when block, so it also covers events the branches ignore, and the
        // app id, environment and area are read from the module at each event.
        KibanaDataReport.getInstance().report(
            mapOf(
                "event_name" to event.name,
                "event_detail" to msg,
                "aerial_app_id" to AttributionModule.appId,
                "environment" to AttributionModule.env,
                "is_aerial_event" to "1",
                "area" to AttributionModule.area
            )
        )
    }
}
