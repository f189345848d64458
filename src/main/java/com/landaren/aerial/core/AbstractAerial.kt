/*
 * Runs the shared lifecycle behind each entry object. doInit runs once per instance: it sets the
 * log level, fires the start events, then sets up storage, networking and the controller. Report,
 * update and disable go to the per-instance controller. The H5 log reporter and attribution
 * tracker live in global holders, so the tracker must be set before init to see the start stage.
 */
package com.landaren.aerial.core

import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.MDKTrackerEvent
import com.landaren.aerial.core.impl.AerialController
import com.landaren.aerial.core.network.NetworkService
import com.landaren.aerial.core.utils.AttributionTracker
import com.landaren.aerial.core.utils.LocalStorage
import com.landaren.aerial.core.utils.LogUtil

abstract class AbstractAerial : IAerial {
    private val controller = AerialController()

    @Volatile
    private var isInitialized = false

    /**
     * 初始化
     * app启动时调用该方法进行初始化，同一个进程中可多次调用该方法，后续调用会被拦截
     * @param config 配置项，同一个进程中所有的配置项应该保持一致
     */
    protected fun doInit(config: AerialConfig) {
        // Double-checked: the volatile flag lets repeat calls return without locking, and the
        // check inside the lock stops two racing first calls from both initializing.
        if (isInitialized) return

        synchronized(this) {
            if (!isInitialized) {
                // The flag is set before the steps below, so if one of them throws, later calls
                // still return early.
                isInitialized = true
                LogUtil.setLevel(config.level)
                LogUtil.d("start init Aerial.")

                config.listeners.forEach {
                    it.onReceiveEvent(AerialEvent.SDK_INIT_START, "init start")
                }
                AttributionTracker.attributionTracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_START, null)

                // This is kept when already nonzero, so an earlier start time is not overwritten.
                if (AttributionTracker.attributionInitStartTime == 0L) {
                    AttributionTracker.attributionInitStartTime = System.currentTimeMillis()
                }
                LocalStorage.init(config.context, config.sdkParam.appId)
                NetworkService.init(config.context, config.env, config.area)
                controller.init(config)
            }
        }
    }

    protected fun doUpdateProviderValue(key: String, value: String) =
        controller.updateProviderValue(key, value)

    /**
     * 归因拉起后调用，将json解析成map后上报勾子，附加上公共参数后，一起发送给归因系统
     * @param json 有效的json字符串(拉起上报勾子收到的json字符串)
     */
    protected fun doReportAttribution(json: String) = controller.doReport(json)

    /**
     * 归因拉起后调用，将map解析成map后上报勾子，附加上公共参数后，一起发送给归因系统
     * @param map 不为空的map(拉起上报勾子收到的map)
     */
    protected fun doReportAttribution(map: Map<String, String>) = controller.doReport(map)

    final override fun disable() = controller.disable()

    override fun setH5LogReporter(reporter: (Map<String, String>) -> Unit) {
        NetworkService.h5LogReporter = reporter
    }

    override fun trackAttribution(tracker: (MDKTrackerEvent, Map<String, String>?) -> Unit) {
        AttributionTracker.attributionTracker = tracker
    }
}
