/*
 * Routes plugin events out of the SDK along two paths: special events are posted straight through
 * the request manager as a one-element JSON array to the event's own URL, while common events are
 * handed as strings to ShenHeManager under the shared business id. The constructor registers that
 * business id with ShenHeManager, so common reports depend on an instance having been built first.
 */
package com.landaren.astrolabe.core.event

import android.content.Context
import com.landaren.astrolabe.core.common.Params
import com.landaren.astrolabe.core.plugin.BasePlugin
import com.landaren.astrolabe.network.ICallback
import com.landaren.astrolabe.network.RequestManager
import com.landaren.astrolabe.shenhe.ShenHeConfig
import com.landaren.astrolabe.shenhe.ShenHeManager
import org.json.JSONArray

/**
 * 事件转外部处理实现类
 *
 */
class ReportEventDispatch constructor(context: Context) :
    IEventDispatch {
    private val requestManager = RequestManager.instance

    companion object {
        private const val TAG = "ReportEventDispatch"

        const val BUSINESS_ID = "common"
    }

    init {
        ShenHeManager.getInstance().add(
            context, BUSINESS_ID, ShenHeConfig.Builder().apply {
                area = Params.App.area
                reportUrl = IServiceInfo.switchEnv() + "apm/dataUpload"
            }.build()
        )
    }

    override fun reportSpecial(plugin: BasePlugin<*>, event: BaseEvent) {
        // Events whose getEvent returns null are dropped without any report.
        event.getEvent()?.let {
            val array = JSONArray().put(it)
            requestManager.buildInternalCall(event.getUrl(), array, event.baseCallback as ICallback)
        }
    }

    override fun reportCommon(plugin: BasePlugin<*>, event: BaseEvent, isHighPriority: Boolean) {
        event.getEvent()?.let {
            ShenHeManager.getInstance().report(BUSINESS_ID, it.toString(), isHighPriority)
        }
    }
}
