/*
 * Holds the ACC polling interval (default 600) and plugin map.
 */
package com.landaren.astrolabe.core.info

class ACCConfigData {
    /**轮询时间*/
    var query_interval = 600

    /**插件列表*/
    var plugin_list: Map<String, Any>? = null
}
