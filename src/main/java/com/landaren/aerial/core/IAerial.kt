/*
 * Declares the SDK's public surface: one-time init, attribution reporting from a JSON string or a
 * map, provider value updates, disabling, and hooks for H5 logs and attribution stage tracking.
 */
package com.landaren.aerial.core

import com.landaren.aerial.core.bean.MDKTrackerEvent

interface IAerial {
    /**
     * 初始化
     * app启动时调用该方法进行初始化，同一个进程中可多次调用该方法，后续调用会被拦截
     * @param config 配置项，同一个进程中所有的配置项应该保持一致
     */
    fun init(config: AerialConfig)

    fun updateProviderValue(key: String, value: String)

    /**
     * 归因拉起后调用，将json解析成map后上报勾子，附加上公共参数后，一起发送给归因系统
     * @param json 有效的json字符串(拉起上报勾子收到的json字符串)
     */
    fun reportAttribution(json: String)

    /**
     * 归因拉起后调用，将map解析成map后上报勾子，附加上公共参数后，一起发送给归因系统
     * @param map 不为空的map(拉起上报勾子收到的map)
     */
    fun reportAttribution(map: Map<String, String>)

    /**
     * 关闭归因流程
     */
    fun disable()

    fun setH5LogReporter(reporter: (Map<String, String>) -> Unit)

    /**
     * The map argument may be null, as it is at the init start stage.
     */
    fun trackAttribution(tracker: (MDKTrackerEvent, Map<String, String>?) -> Unit)
}
